// Stand-in for the chart library's pie renderer (the library is not served by any registry); written from its callers.
package org.achartengine.renderer;

/**
 * The renderer of a pie chart: one series renderer per slice.
 */
public class a extends DefaultRenderer {
}
