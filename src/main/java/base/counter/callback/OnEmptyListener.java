package base.counter.callback;

/**
 * Told when a RefCounter's count drops back to zero.
 */
public interface OnEmptyListener {
    void onEmpty();
}
