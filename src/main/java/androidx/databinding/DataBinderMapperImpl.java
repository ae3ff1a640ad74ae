package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads: it hands on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Every layout lookup is passed to the app's own generated mapper.
        addMapper(new com.melretia.vhlite.DataBinderMapperImpl());
    }
}
