#!/usr/bin/env bash
# Run by the build (generate-sources). Maven copies the AARs but puts none on a class path: this puts
# their classes into target/classes (test-only ones into target/test-classes) and links their res
# with the app's own through Debian's aapt, which writes R for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

res=() pkgs=()
unpack() { # <folder of AARs> <classes folder> <link res?>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ "$3" = yes ] || continue
    if [ -d "$d/res" ]; then
      # aapt1 rejects the short <id name="x"/> form.
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$T/aars" "$T/classes" yes
unpack "$T/test-aars" "$T/test-classes" no

# androidx.core asks for android:lStar, which the API 29 framework-res.apk lacks: a one-attribute
# package named android declares it with its id in android-all 15.
mkdir -p "$T/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$T/lstar/res/values/values.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -F "$T/lstar.apk"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -I "$T/lstar.apk" \
  -A src/main/assets -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# One table holds every resource, so each library's R is the app's under the library's package
# (aapt's --extra-packages cannot find the attributes that a library declares in a styleable).
app_r="$T/generated-sources/aapt/com/oblemex/xabarin/R.java"
for pkg in "${pkgs[@]}"; do
  mkdir -p "$T/generated-sources/aapt/${pkg//.//}"
  sed "1,/^package /s/^package .*;/package $pkg;/" "$app_r" > "$T/generated-sources/aapt/${pkg//.//}/R.java"
done

# The consent provider's stand-in (stubs/com/dordano/sibbocmp2/server) serves HTTPS with this key;
# the tests and the start command trust it (-Djavax.net.ssl.trustStore).
[ -f "$T/consent-server.p12" ] || keytool -genkeypair -alias consent-server -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=cmp.consent-provider.example -ext SAN=dns:cmp.consent-provider.example \
  -storetype PKCS12 -keystore "$T/consent-server.p12" -storepass changeit -keypass changeit 2>/dev/null

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$T")/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.oblemex.xabarin
PROPS
