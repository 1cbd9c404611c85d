package androidx.databinding;

// Written by hand in the data-binding compiler's generated form: the app has no binding adapters.
public interface DataBindingComponent {
}
