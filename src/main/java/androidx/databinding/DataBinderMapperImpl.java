package androidx.databinding;

// Written by hand in the data-binding compiler's generated form; DataBindingUtil loads it by name.
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.quametro.dbt.DataBinderMapperImpl());
  }
}
