/*
 * Describes a chart series drawn only as a line, giving its per-index values, value count, color
 * and scale.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.model.spi.AJournalData;

import java.awt.Color;

/**
 * Chart values without bars - just lines
 */
public interface LineChartData {

    double getLineData( int index, AJournalData jData);

    int getLineDataSize();

    Color getLineColor();

    double getLineScale();

}
