package com.esri.core.map;

import com.esri.core.io.EsriServiceException;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Used by ArcGIS Server (Feature service) to represent field information.
 * Represents a field in a FeatureSet. Apply to FeatureSet and
 * CreateReplicaParameters.
 * 
 */

public class Field implements Serializable {

	/**
	 * Serial version identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * toFieldType matches these names exactly, case included.
	 */
	private static final String integerTypeName = "esriFieldTypeInteger";
	private static final String smallIntegerTypeName = "esriFieldTypeSmallInteger";
	private static final String doubleTypeName = "esriFieldTypeDouble";
	private static final String singleTypeName = "esriFieldTypeSingle";
	private static final String stringTypeName = "esriFieldTypeString";
	private static final String dateTypeName = "esriFieldTypeDate";
	private static final String geometryTypeName = "esriFieldTypeGeometry";
	private static final String oidTypeName = "esriFieldTypeOID";
	private static final String blobTypeName  = "esriFieldTypeBlob";
	private static final String globalIdTypeName  = "esriFieldTypeGlobalID";
	private static final String guidTypeName  = "esriFieldTypeGUID";
	private static final String rasterTypeName  = "esriFieldTypeRaster";
	private static final String xmlTypeName  = "esriFieldTypeXML";
	
	
	/**
	 * Field name.
	 */
	private String name;
	/**
	 * Field alias.
	 */
	private String alias;
	/**
	 * Field type. {@link #esriFieldTypeInteger}...
	 */
	private String esriFieldType;
	
	/**
	 * Numeric code from toFieldType. It stays 0 when no "type" key is read, and becomes -1 for an
	 * unknown type name. Neither matches a constant.
	 */
	private int fieldType ;
	// constants field type
	public static final int  esriFieldTypeInteger = 10; 
	/**
	 * Codes run from 10 to 130 in steps of 10. Date (50) is listed after String (60). Each code
	 * must stay distinct because toFieldType and toEsriFieldType map in both directions.
	 */
	public static final int  esriFieldTypeSmallInteger = 20;	
	public static final int  esriFieldTypeDouble = 30;
	public static final int  esriFieldTypeSingle = 40;
	public static final int  esriFieldTypeString = 60;
	public static final int  esriFieldTypeDate = 50;
	public static final int  esriFieldTypeGeometry = 70;
	public static final int  esriFieldTypeOID = 80;
	public static final int  esriFieldTypeBlob = 90;
	public static final int  esriFieldTypeGlobalID = 100;
	public static final int  esriFieldTypeGUID = 110;
	public static final int  esriFieldTypeRaster = 120;
	public static final int  esriFieldTypeXML = 130;
	
	/**
	 * Editable
	 */
	private boolean editable;

	/**
	 * Field length
	 */
	private int length;
		
	/**
	 * A Domain object used by other field to get field range.
	 */
	private Domain domain =  null;
	
	/**
	 * Default constructor
	 */
	public Field (){
	}
	
	/**
	 * Constructor with required parameters that creates a field in memory
	 * @param name Field Name
	 * @param alias Field Alias
	 * @param esriFieldType Field type
	 * @param domain Domain
	 * @throws Exception
	 */
	public Field(String name, String alias, String esriFieldType, Domain domain) throws Exception {
		this.name = name;
		// A null name throws NullPointerException here. An empty name throws EsriServiceException.
		if(this.name.equals("")){
			throw new EsriServiceException("Field Name Empty Exception");
		}
		this.alias = alias;
		this.esriFieldType = esriFieldType ;
		this.fieldType = toFieldType(esriFieldType) ;
		// A null or unknown type name gives -1 and is rejected.
		if( toFieldType(esriFieldType) < 0  ){
			throw new EsriServiceException("Invalid field type: "+ esriFieldType) ;
		}
		this.domain = domain;
	}
	
	/**
	 * Constructor with no domain defined(automatically set to null).
	 * @param name Field Name
	 * @param alias Field Alias
	 * @param esriFieldType Field type
	 * @throws Exception
	 */
	public Field(String name, String alias, String esriFieldType ) throws Exception {
		this( name, alias, esriFieldType , null);
	}
	
	/*
	 * print out some info about the Field.
	 * 
	 */
	@Override
	public String toString() {
		return "Field: [ name: " + name + ", alias: " + alias + ", fieldType: "
				+ esriFieldType + ", Domain: " + this.getDomain() + " ]";
	}

	/**
	 * get the name of field.
	 * 
	 * @return the name of field.
	 */
	public String getName() {
		return name;
	}

	/** Returns the field's alias string.
	 * @return
	 */
	public String getAlias() {
		return alias;
	}

	/** Getter for field type.
	 * 
	 * @return esriFieldType
	 */
	public int getFieldType() {
		return fieldType;
	}

	/**
	 * Checks whether the field is editable or not.
	 * @return True if the field is editable, false otherwise.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Get the field length
	 * @return
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Set the field length
	 * @param length
	 */
	private void setLength(int length) {
		this.length = length;
	}
	
	/**
	 * Returns field's Domain, or null if this field doesn't have a Domain
	 */
	public Domain getDomain(){
		return domain;
	}

	/**
	 * Generate a field object from a json stream.
	 * 
	 * @param parser the JsonParser that reads the stream and generates
	 *            the Field object.
	 * @return Field the Field object created.
	 */
	public static Field fromJson(JsonParser parser) throws Exception {

		Field field = null;
		
		// Needs the parser already on START_OBJECT. Any other token gives null.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;
		
		field = new Field();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String fieldName = parser.getCurrentName();
			parser.nextToken();
			if ("name".equals(fieldName)) {
				field.name = parser.getText();
			}

			else if ("type".equals(fieldName)) // type
			{
				field.esriFieldType = parser.getText() ;
				// Unknown type text gives -1 while the raw text is kept in esriFieldType.
				field.fieldType  = toFieldType( field.esriFieldType ) ;
			}

			else if ("alias".equals(fieldName)) {
				field.alias = parser.getText();
			}
			
			else if ("editable".equals(fieldName)) {
				field.editable = parser.getBooleanValue();
			}
			
			else if ("length".equals(fieldName)) {
				field.length = parser.getIntValue();
			}
						
			else if ("domain".equals(fieldName)) {
				field.domain = Domain.fromJson(parser);
			}
		}
		return field;
	}
	
	
	/**
	 * Case-sensitive. Null or unknown text returns -1.
	 */
	public static int toFieldType( String esriFieldType )
	{
		if ( integerTypeName.equals(esriFieldType)) 
			return esriFieldTypeInteger;  
		
		if ( smallIntegerTypeName.equals(esriFieldType)) 
			return esriFieldTypeSmallInteger; 
		
		if ( doubleTypeName.equals(esriFieldType)) 
			return esriFieldTypeDouble; 
		
		if ( singleTypeName.equals(esriFieldType)) 
			return esriFieldTypeSingle; 
		
		if ( stringTypeName.equals(esriFieldType)) 
			return esriFieldTypeString; 
		
		if ( dateTypeName.equals(esriFieldType)) 
			return esriFieldTypeDate; 
		
		if ( geometryTypeName.equals(esriFieldType)) 
			return esriFieldTypeGeometry; 
		
		if ( oidTypeName.equals(esriFieldType)) 
			return esriFieldTypeOID; 

		if ( blobTypeName.equals(esriFieldType)) 
			return esriFieldTypeBlob; 
		
		if ( globalIdTypeName.equals(esriFieldType)) 
			return esriFieldTypeGlobalID; 
		
		if ( guidTypeName.equals(esriFieldType)) 
			return esriFieldTypeGUID; 
		
		if ( rasterTypeName.equals(esriFieldType)) 
			return esriFieldTypeRaster; 
		
		if ( xmlTypeName.equals(esriFieldType)) 
			return esriFieldTypeXML; 

		return -1;
	}
	
	/**
	 * Returns null for a code with no matching name, for example 0 or -1.
	 */
	public static String toEsriFieldType( int esriFieldType )
	{
		if ( esriFieldTypeInteger == esriFieldType) 
			return integerTypeName;  
		
		if ( esriFieldTypeSmallInteger == esriFieldType) 
			return smallIntegerTypeName; 
		
		if ( esriFieldTypeDouble == esriFieldType) 
			return doubleTypeName; 
		
		if ( esriFieldTypeSingle == esriFieldType) 
			return singleTypeName; 
		
		if ( esriFieldTypeString == esriFieldType) 
			return stringTypeName; 
		
		if ( esriFieldTypeDate == esriFieldType) 
			return dateTypeName; 
		
		if ( esriFieldTypeGeometry == esriFieldType) 
			return geometryTypeName; 
		
		if ( esriFieldTypeOID == esriFieldType) 
			return oidTypeName; 
		
		if ( esriFieldTypeBlob == esriFieldType) 
			return blobTypeName; 
		
		if ( esriFieldTypeGlobalID == esriFieldType) 
			return globalIdTypeName; 
		
		if ( esriFieldTypeGUID == esriFieldType) 
			return  guidTypeName; 
		
		if ( esriFieldTypeRaster == esriFieldType) 
			return rasterTypeName; 
		
		if ( esriFieldTypeXML == esriFieldType) 
			return  xmlTypeName; 

		return null;
	}

}
