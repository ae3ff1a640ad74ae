package androidx.databinding;

/**
 * The component that binding adapters are taken from. The app's layouts use only static adapters,
 * so it has no members.
 */
public interface DataBindingComponent {
}
