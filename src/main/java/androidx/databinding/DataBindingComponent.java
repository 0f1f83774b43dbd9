package androidx.databinding;

/** The app's binding adapters: none (the data binding compiler would generate this type). */
public interface DataBindingComponent {
}
