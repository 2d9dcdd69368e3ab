// Stand-in for the data-binding runtime (com.android.databinding:library), which no registry serves here:
// the component interface. Empty, because every @BindingAdapter of the app is static.
package android.databinding;

public interface DataBindingComponent {
}
