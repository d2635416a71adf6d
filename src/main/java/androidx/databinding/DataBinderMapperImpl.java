package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil loads; the data-binding compiler would generate
 * it. The app's mapper brings in those of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.obteria.tvfellow.DataBinderMapperImpl());
  }
}
