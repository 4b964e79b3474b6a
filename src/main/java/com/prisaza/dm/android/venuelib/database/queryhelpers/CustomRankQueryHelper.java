package com.prisaza.dm.android.venuelib.database.queryhelpers;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.download.SchemaAnalyzer;
import com.prisaza.dm.android.venuelib.database.download.SimpleDatabaseDescriptor;
import com.prisaza.dm.android.venuelib.database.download.Table;

import java.util.Map;
import java.util.TreeMap;

/**
 * Class to manage custom ranking for different columns for different tables.
 * <br />
 * Properties format:
 * <br />
 * custom_rank_tables [should set to table names, split by SEPARATOR]
 * <br />
 * {specific_table}_columns [column names for a particular table, split by SEPARATOR]
 * <br />
 * {specific_table}_weights [column weights for a particular table, split by SEPARATOR]
 * <br />
 * ... etc
 * <br />
 * Handling:
 * <br />
 * 1) Table-Column-Weights will be sorted by the natural alphabetical order of table names.
 * <br />
 * 2) For table columns without a configured weight, a weight of 0 will be passed in.
 * <br />
 * 3) For weights defined but not with column values specified, weight abandoned.
 */
public class CustomRankQueryHelper {

    /**
     * Separator used inside of the custom rank properties.
     */
    public static String           SEPARATOR = ";";

    private String                 TAG       = "CustomRankQueryHelper";

    /**
     * The TreeMap keeps tables in natural name order, which is the order printSpec logs them in.
     */
    TreeMap<String,CustomRankTable> _data     = new TreeMap<String, CustomRankTable>();

    /**
     * Create a custom rank query helper object. After this object is inited,
     * we should be able to retrieve the custom weights for a specific table.
     * @param db ISQLiteDatabase
     */
    public CustomRankQueryHelper(ISQLiteDatabase db){
        // A missing property becomes "". Splitting that yields one empty name, which is looked up
        // like any other.
        String toFind = PropertyManager.getInstance().getString("custom_rank_tables");
        if(toFind==null) toFind="";

        // SEPARATOR is used as a regular expression by String.split, and trailing empty parts are
        // dropped, so "a;b;" lists two tables.
        String[] tableList = toFind.split(SEPARATOR);

        if(tableList!=null){
            // The schema is read once for all listed tables.
            SimpleDatabaseDescriptor desc = SchemaAnalyzer.getDbScheme(db, tableList);
            for(int i=0; i<tableList.length; i++){
                // A listed name that is absent from the schema is only logged. The remaining
                // tables still load.
                Table tab = desc.getTable(tableList[i]);
                if(tab!=null){
                    // Keyed by the schema's table name, which is the name getCustomRankWeights
                    // must be called with.
                    _data.put(tab.getTableName(), new CustomRankTable(tab));
                } else {
                    Logs.e(TAG, "Weird, you specified a nonexistent table ["+tableList[i]+"] for custom rank weights.");
                }
            }
        }

        printSpec();
    }

    /**
     * Utility method to check the details of what's been put in there => good for logs and debug.
     */
    public void printSpec(){
        for (Map.Entry<String,CustomRankTable> entry : _data.entrySet()) {
            Logs.i(TAG, "Table [" + entry.getKey() + "] has the following spec:");
            Logs.i(TAG, entry.getValue().toString());
            Logs.i(TAG, "which produces sort parameter of ["+entry.getValue().getSortWeights()+"]");
            Logs.i(TAG, "--------------------------------\n\n");
        }
    }

    /**
     * Retrieves custom weight for a specific table.
     * Should return null if no such table => i.e, regular FTS ranking will be used.
     * @param tableName
     *          Table name.
     * @return
     *          Literally the weights input in the hdm_do_ranking function in the format per each column of ",number"+...+",number" (starting with a comma)
     *          If the table has no columns, we return an empty string.
     *          If table can not be found (e.g, not in our properties), we return null.
     */
    public String getCustomRankWeights(String tableName){
        String output = null;
        if(_data.containsKey(tableName)){
            output = _data.get(tableName).getSortWeights();
        }

        return output;
    }
}
