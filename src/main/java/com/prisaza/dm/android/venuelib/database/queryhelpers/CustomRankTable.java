package com.prisaza.dm.android.venuelib.database.queryhelpers;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.download.Column;
import com.prisaza.dm.android.venuelib.database.download.Table;

import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Class to contain a table and all the SORT parameters of different column weights.
 */
public class CustomRankTable {
    /**
     * Column order as the table reports it. getSortWeights emits one weight per column in this
     * order.
     */
    private LinkedList<String> _colIndex = new LinkedList<String>();
    /**
     * Lookup by column name only. Order is kept in _colIndex because a TreeMap sorts its keys
     * alphabetically.
     */
    private TreeMap<String, Double> _rankWeights = new TreeMap<String, Double>();

    private CustomRankTable(){}

    /**
     * Builds the column weights for the table from its columns and the configured weights.
     *
     * @param tab
     *          Input table
     */
    public CustomRankTable(Table tab){
        TreeMap<String, Double> inputWeights = getWeightsFromConfig(tab.getTableName());

        for(Column column: tab.getColumns()){
            // Columns with no configured weight get 0.0.
            Double targetWeight = 0.0;
            // Configured names must equal column.toString() exactly, including case.
            if(inputWeights.containsKey(column.toString())){
                targetWeight = inputWeights.get(column.toString());
            }

            _colIndex.add(column.toString());
            _rankWeights.put(column.toString(), targetWeight);
        }
    }

    /**
     * Get weights configged in properties.
     *
     * @param tableName
     *          Table name, this string will be used as the first part of our config lookup
     * @return
     *          TreeMap form of input.
     *          Columns without an own weight get the last configured weight.
     */
    public TreeMap<String, Double> getWeightsFromConfig(String tableName){
        TreeMap<String, Double> inputWeights = new TreeMap<String, Double>();
        String PROPERTY_COLUMN_NAMES = tableName+"_columns";
        String PROPERTY_COLUMN_WEIGHTS = tableName+"_weights";
        String columnNames = PropertyManager.getInstance().getString(PROPERTY_COLUMN_NAMES);
        String columnWeights = PropertyManager.getInstance().getString(PROPERTY_COLUMN_WEIGHTS);
        // split drops trailing empty parts, so "a;b;" gives two names.
        String[] arrColumnNames = columnNames == null ? null : columnNames.split(CustomRankQueryHelper.SEPARATOR);
        String[] arrColumnWeights = columnWeights == null ? null : columnWeights.split(CustomRankQueryHelper.SEPARATOR);

        if(arrColumnNames!=null && arrColumnWeights!=null){
            for(int j=0; j< arrColumnNames.length; j++) {
                String colName = arrColumnNames[j]; String colWeight;
                // With fewer weights than names, the last weight repeats. For example, names
                // "a;b;c" with weights "2;1" give a=2, b=1, c=1. Weights beyond the last name are
                // ignored.
                if(j>arrColumnWeights.length-1){
                    colWeight = arrColumnWeights[arrColumnWeights.length-1];
                } else {
                    colWeight = arrColumnWeights[j];
                }
                // A non-numeric weight throws NumberFormatException, which propagates out of the
                // constructor.
                inputWeights.put(colName, Double.parseDouble(colWeight));
            }
        } else {
            // Both properties are required. Without them the map stays empty and every column gets
            // 0.0.
            Logs.e("CustomRankTable", "Cannot find properties of either ["+columnNames+"] or ["+columnWeights+"].");
        }

        return inputWeights;
    }

    @Override
    public String toString(){
        String output = "\n";
        for(int i=0; i< _colIndex.size(); i++){
            output = output+" | "+_colIndex.get(i) +" | "+String.valueOf(_rankWeights.get(_colIndex.get(i))) +" | \n";
        }
        return output;
    }

    public String getSortWeights(){
        // The leading comma lets the result be appended right after the offsets argument. For
        // weights 2.0 and 0.0 the result is ",2.0,0.0". With no columns it is "".
        String output = ",";
        for(int i=0; i< _colIndex.size(); i++){
            output = output+String.valueOf(_rankWeights.get(_colIndex.get(i)))+",";
        }
        // Removes the trailing comma.
        return (output.length()==0)?"":output.substring(0, output.length()-1);
    }
}
