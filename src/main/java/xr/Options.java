package xr;

/**
 * Options shared by every {@link rp.ResourceHelper} of one graph.
 */
public final class Options {
}
