package androidx.databinding;

/**
 * Stand-in for the data binding runtime's component interface (databinding-runtime is not served
 * on Maven Central): the holder of binding adapters that generated bindings receive. The app's
 * bindings use only static adapters, so it has no members.
 */
public interface DataBindingComponent {
}
