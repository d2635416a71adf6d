package androidx.databinding;

/**
 * The binding adapters' component, which the data-binding compiler would generate; the app's
 * binding adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
