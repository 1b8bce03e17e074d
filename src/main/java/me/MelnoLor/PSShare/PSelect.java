/*
 * Serializable holder for a selectable item's file name, item name, material, key and lore lines,
 * all set in the constructor and read through getters.
 */
package me.MelnoLor.PSShare;

import java.io.Serializable;
import java.util.ArrayList;

public class PSelect implements Serializable {

	/**
	 * Fixed id, so deserialization compares this value instead of one computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	String fileName, itemName, itemMaterial, key;
	ArrayList<String> lore;
    public PSelect(String fileName, String itemName, String itemMaterial, String key, ArrayList<String> lore) {
    	this.fileName = fileName;
    	this.itemMaterial = itemMaterial;
    	this.itemName = itemName;
    	// The list is stored as passed and returned as is, so changes on either side are shared.
    	this.lore = lore;
    	this.key = key;
    }
    
    // methods
    public String getFileName(){
        return this.fileName;
    }
    
    public String getItemName(){
        return this.itemName;
    }
    
    public String getItemMaterial(){
        return this.itemMaterial;
    }
    
    public String getKey() {
    	return this.key;
    }
    
    public ArrayList<String> getLore(){
        return this.lore;
    }
}
