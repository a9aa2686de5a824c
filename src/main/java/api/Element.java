package api;

/**
 * Marker type of the shared singleton holders in package holder.
 */
public interface Element {
}
