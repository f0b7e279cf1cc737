// Stand-in for the id class of the data binding runtime's resources (not served): dataBinding is
// the view tag key under which a generated binding stores itself on its root; here it is an id
// resource of the app (res/values/databinding.xml).
package androidx.databinding.library;

public final class R$id {
    public static final int dataBinding = ru.jalvitia.konvent.R.id.dataBinding;
}
