package androidx.databinding;

/** The app's binding mappers for DataBindingUtil (the data binding compiler would generate it). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.galroro.DataBinderMapperImpl());
    }
}
