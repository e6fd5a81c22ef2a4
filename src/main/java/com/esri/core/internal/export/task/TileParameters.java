/*
 * Identifies one cache tile by its service URL, level, row and column. equals and hashCode both
 * use exactly these four values, so equal tiles also hash alike.
 */
package com.esri.core.internal.export.task;

import com.esri.core.tasks.TaskParameters;

import java.util.Map;

public final class TileParameters
    extends TaskParameters
{
	private static final long serialVersionUID = 1L;

	int level, row, column;

	/**
	 * x becomes the column and y becomes the row.
	 */
	public TileParameters(String url, int level, int x, int y)
	{
		this.level = level;
		this.row = y;
		this.column = x;
		this.url = url;
	}

	@Override
	public int hashCode()
	{
		// Each field is folded in with multiplier 31; with all three numbers at 0 and a null URL,
		// the result is 31^4 = 923521.
		final int prime = 31;
		int result = 1;   
		result = prime * result + column;
		result = prime * result + level;
		result = prime * result + row;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TileParameters other = (TileParameters) obj;
		if (column != other.column)
			return false;
		if (level != other.level)
			return false;
		if (row != other.row)
			return false;
		if (url == null)
		{
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	/**
	 * Returns null; the tile address travels in the URL path that TileImageTask builds.
	 */
	public Map<String, String> generateRequestParams()
	{
		return null;
	}

	@Override
	public boolean validate()
	{
		return false;
	}
	
}
