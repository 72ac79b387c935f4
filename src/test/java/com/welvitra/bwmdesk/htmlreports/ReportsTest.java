package com.welvitra.bwmdesk.htmlreports;

import com.welvitra.TestHome;
import com.welvitra.bwmdesk.htmlreports.reports.DailyReportConfigurator;
import com.welvitra.bwmdesk.htmlreports.reports.SummaryReportConfigurator;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.BWMdb;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The daily and the summary report of a day with a meal, on a fresh database.
 * With a display (DISPLAY set, e.g. under xvfb-run) the daily report also draws the energy chart.
 */
public class ReportsTest {

    static Date today;
    static boolean display;

    @BeforeClass
    public static void userWithAMeal() throws Exception {
        TestHome.reset();
        // Whether a display is present decides headless mode and whether the chart is drawn.
        display = System.getenv("DISPLAY") != null;
        // Has to be set before AWT is first used; the headless setting is read only once.
        System.setProperty("java.awt.headless", String.valueOf(!display));
        Model model = Model.Factory.getInstance();
        // the default goal of the first start, then the wizard's end
        AUser user = model.getCurrentUser();
        user.resetToDefault();
        user.setSetupComplete();
        user.save();
        // The daily report draws its chart only when a display is present.
        model.writeValue("local.reports.daily.charts", String.valueOf(display));
        today = Utils.getTodayDate();

        // a food item eaten today through the model's meals journal
        BWMdb db = user.getDB();
        BLeafRecord apple = BLeafRecord.LeafRecFactory.createNew(UnitOfMeasure.DEFAULT_UOM_INDEX);
        apple.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
        apple.setParentID(db.makeDirs(1L, new String[]{"food"}));
        apple.setName("Test apple");
        apple.setDefServingSize(1);
        // An uncommon value, so finding "345.6 cal" in the HTML can only come from this item.
        apple.setCalories(345.6);
        db.insertRecord(apple, false);
        // The day's meals are stored as a model value keyed by the date in yyyyMMdd form; the
        // entry eats the item by its ID.
        model.writeValue("user.journal.meals." + Utils.getDateAs_yyyyMMdd(today),
                "<meals><R op=\"eat\" K1=\"" + apple.getID() + "\"/></meals>");
    }

    private static String read(URL url) throws Exception {
        // Read with the platform's default charset.
        return new String(Files.readAllBytes(new File(url.toURI()).toPath()));
    }

    @Test
    public void dailyReportHoldsTheDayBalanceAndTheMeals() throws Exception {
        URL url = new DailyReportConfigurator().generate(today);
        String html = read(url);
        // The full date of the default locale heads the report.
        assertTrue(html, html.contains(DateFormat.getDateInstance(DateFormat.FULL).format(today)));
        assertTrue(html, html.contains("Test apple"));
        // the meals of the day balance and of the list
        assertTrue(html, html.indexOf("345.6 cal") != html.lastIndexOf("345.6 cal"));
        assertTrue(html, html.contains("href=\"style.css\""));
        File dir = new File(url.toURI()).getParentFile();
        // The stylesheet the page links to is copied next to it.
        assertTrue(new File(dir, "style.css").length() > 0);
        if (display) {
            // The chart image is named after the date in the medium format of the default locale.
            String image = DateFormat.getDateInstance(DateFormat.MEDIUM).format(today) + ".jpg";
            assertTrue(html.contains(image));
            assertTrue(new File(dir, image).length() > 0);
        }
    }

    @Test
    public void summaryReportHoldsEveryDayOfThePeriod() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Yesterday has no meals but must still get its own row.
        cal.add(Calendar.DATE, -1);
        SummaryReportConfigurator conf = new SummaryReportConfigurator();
        conf.setStartReportDate(cal.getTime());
        conf.setEndReportDate(today);
        assertTrue(conf.isValidReport());
        URL url = conf.generate();
        String html = read(url);
        String yesterday = DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
        String day = DateFormat.getDateInstance(DateFormat.MEDIUM).format(today);
        // a row for each day, the last one too
        assertTrue(html, html.contains("href=\"" + yesterday + ".html\""));
        assertTrue(html, html.contains("href=\"" + day + ".html\""));
        assertTrue(html, html.contains("345.6 cal"));
        // the daily report the row links to
        File daily = new File(new File(url.toURI()).getParentFile(), day + ".html");
        assertTrue(new String(Files.readAllBytes(daily.toPath())).contains("Test apple"));
    }
}
