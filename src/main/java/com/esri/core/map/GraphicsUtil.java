/*
 * Fills blank text symbols in a feature set from each graphic's "text" attribute, and reads a
 * graphic's package-level spatial reference.
 */
package com.esri.core.map;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.TextSymbol;

public class GraphicsUtil
{

	public static final SpatialReference getSpatialReference( Graphic gr )
	{
		return gr == null ? null : gr.spatialReference;
	}
	
	public static final void updateTextSymbolsText( FeatureSet resultData )
	{
		if ( resultData == null ) return;
		
		Graphic[] elementsToUpdate = resultData.getGraphics();
		if ( elementsToUpdate != null )
		{
			for ( Graphic gr : elementsToUpdate )
			{
				if ( gr != null && gr.getSymbol() != null && gr.getSymbol() instanceof TextSymbol )
				{
					TextSymbol textSymbol = ( TextSymbol ) gr.getSymbol();
					// A text of only whitespace counts as blank, so such a symbol is also
					// refilled.
					if ( textSymbol.getText() == null || textSymbol.getText().trim().length() <= 0 )
					{
						String[] allAttributesKeys = gr.getAttributeNames();
						if ( allAttributesKeys != null )
						{
							for ( String attrKey : allAttributesKeys )
							{
								if ( attrKey != null && attrKey.equalsIgnoreCase( "text" ) )
								{
									Object textValue = gr.getAttributeValue( attrKey );
									if ( textValue != null )
									{
										textSymbol.setText( textValue.toString() );
										// getSymbol returns a copy, so the edited symbol must be
										// stored back or the change is lost.
										gr.setSymbol( textSymbol );
									}
									// Only the first key matching "text" in any case is tried,
									// even when its value is null.
									break;
								}
							}
						}
					}
				}
			}
		}
		
	}
	
}
