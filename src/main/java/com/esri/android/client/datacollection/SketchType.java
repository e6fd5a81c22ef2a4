/*
 * Lists the sketch kinds that setSketchType maps onto geometry types.
 */
package com.esri.android.client.datacollection;

public enum SketchType
{
	POINT, POLYLINE, POLYGON;
}
