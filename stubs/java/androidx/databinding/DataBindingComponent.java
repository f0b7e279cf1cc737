// Stand-in for androidx.databinding.DataBindingComponent of the data binding runtime (not served):
// the marker interface the generated bindings take; this app has no binding adapters of its own.
package androidx.databinding;

public interface DataBindingComponent {
}
