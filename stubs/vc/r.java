// Stand-in for the Google Cast SDK's Session (the Cast SDK needs Google Play services and a Cast
// device, which this machine lacks); the Cast session e_2 extends it.
package vc;

public abstract class r {
}
