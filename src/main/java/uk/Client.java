package uk;

import android.content.Context;

/**
 * A client bound to the context it was built with.
 */
public final class Client {
  public final Context context;

  public Client(Context context) {
    this.context = context;
  }
}
