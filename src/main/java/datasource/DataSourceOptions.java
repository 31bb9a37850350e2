package datasource;

/** The options a parser reads its data with; the app supplies them. */
public interface DataSourceOptions {
}
