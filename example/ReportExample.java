/*
 * Runs one report from the command line and prints what it shows. main turns the arguments into a
 * user and org, the key=value filter values, the header filters, the sort and a list of actions
 * kept in the order given. It loads the data file, sets the request context and opens the page. It
 * then sets the values, queries and prints the list, and runs each action on that same page. The
 * tipsShown and formsShown counters carry between steps, so printTips and printForms print only
 * the tips and forms that appeared since the previous step.
 */
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInDatabase;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportPage;
import kd.bos.report.events.SortAndFilterEvent;

/**
 * Runs one report the way the host does and prints what the user sees.
 *
 * <pre>
 * ReportExample &lt;formId&gt; &lt;dataFile&gt; --user &lt;id&gt; --org &lt;id&gt; [key=value ...]
 *               [--headfilter prop:cp:value] [--sort "field desc"]
 *               [--picker key] [--click row:field] [--item key:rows] [--scheme key=value;key=value]
 * </pre>
 *
 * The data file (SQL inserts) is loaded into a fresh stand-in database. The report is opened as
 * that user in that org, the key=value filter values are set (a date as yyyy-MM-dd, base data by
 * id, several ids separated by commas) and the query runs. Then --picker opens a filter field's
 * picker, --click clicks the hyperlink in a list cell (row from 0), --item clicks a toolbar item
 * with the given rows selected (e.g. baritemap:0 or baritemap:0,1) and --scheme applies a saved
 * filter scheme, in the order given. --headfilter (a condition on a list column header, e.g.
 * warehouse:=:Main or location:is null) and --sort (the list's sort) apply to the query.
 */
public class ReportExample {

    public static void main(String[] args) {
        // Only the form id and the data file are required here; the options and values are checked
        // later, as they are parsed.
        if (args.length < 2) {
            System.err.println("usage: ReportExample <formId> <dataFile> --user <id> --org <id> [key=value ...]"
                    + " [--headfilter prop:cp:value] [--sort \"field desc\"] [--picker key] [--click row:field] [--item key:rows] [--scheme key=value;key=value]");
            System.exit(2);
        }
        String formId = args[0];
        long userId = 0;
        long orgId = 0;
        Map<String, String> values = new LinkedHashMap<>();
        List<QFilter> headFilters = new ArrayList<>();
        String sortInfo = null;
        List<String[]> actions = new ArrayList<>();
        // Parsing starts after the form id and data file. Each option takes the next argument as
        // its value, so ++i moves the loop past that value.
        for (int i = 2; i < args.length; i++) {
            String arg = args[i];
            if ("--user".equals(arg)) {
                userId = Long.parseLong(args[++i]);
            } else if ("--org".equals(arg)) {
                orgId = Long.parseLong(args[++i]);
            } else if ("--headfilter".equals(arg)) {
                // With a limit of 3 the value keeps any further colons: "a:=:x:y" gives the value
                // "x:y". Two parts, as in "location:is null", give a null value.
                String[] parts = args[++i].split(":", 3);
                headFilters.add(new QFilter(parts[0], parts[1], parts.length > 2 ? parts[2] : null));
            } else if ("--sort".equals(arg)) {
                sortInfo = args[++i];
            } else if (arg.startsWith("--")) {
                actions.add(new String[]{arg, args[++i]});
            } else {
                // The argument is split at the first '=', so a value may itself contain '='. A
                // repeated key replaces the earlier value but keeps its first position in the
                // LinkedHashMap.
                int eq = arg.indexOf('=');
                values.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }

        // The data must be loaded and the user and org set before open, because the page is opened
        // under that context.
        StandInDatabase.reset(args[1]);
        RequestContext.set(userId, orgId);

        ReportPage page = ReportPage.open(formId);
        System.out.println("Report " + formId + ": " + page.getCaption());
        // A non-null cancel message means opening was refused, so no values are set and no actions
        // run.
        if (page.getCancelMessage() != null) {
            System.out.println("Not opened: " + page.getCancelMessage());
            return;
        }
        // This prints tips raised while opening, before any filter value is set; the returned
        // count marks where the next call starts.
        int tipsShown = printTips(page, 0);
        for (Map.Entry<String, String> value : values.entrySet()) {
            page.setValue(value.getKey(), value.getValue());
        }
        headFilters.forEach(page::addHeadFilter);
        // This is null when --sort was not given.
        page.setSortInfo(sortInfo);
        // Tips are printed whether or not the query was accepted; the list is printed only when it
        // was.
        boolean queried = page.query();
        tipsShown = printTips(page, tipsShown);
        if (queried) {
            printList(page);
        } else {
            System.out.println("Query refused.");
        }
        int formsShown = 0;
        // Actions act on the page as the query left it, so a --click row number refers to the row
        // indexes printed by printList.
        for (String[] action : actions) {
            System.out.println();
            System.out.println(action[0] + " " + action[1]);
            switch (action[0]) {
                case "--picker":
                    printPicker(page.openPicker(action[1]));
                    break;
                case "--click": {
                    String[] cell = action[1].split(":", 2);
                    page.clickHyperlink(Integer.parseInt(cell[0]), cell[1]);
                    break;
                }
                case "--item": {
                    String[] item = action[1].split(":", 2);
                    // Without a ':' no rows are selected, because rows("") gives an empty array.
                    page.clickToolbarItem(item[0], rows(item.length > 1 ? item[1] : ""));
                    break;
                }
                case "--scheme":
                    applyScheme(page, action[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + action[0]);
            }
            tipsShown = printTips(page, tipsShown);
            formsShown = printForms(page, formsShown);
        }
    }

    /**
     * This prints tips from index from onward and returns the total count, so each call shows only
     * new tips. This relies on getTips only growing. Example: from=1 with three tips prints tips 1
     * and 2 and returns 3.
     */
    private static int printTips(ReportPage page, int from) {
        List<String> tips = page.getTips();
        for (int i = from; i < tips.size(); i++) {
            System.out.println("Tip: " + tips.get(i));
        }
        return tips.size();
    }

    /**
     * This works like printTips for opened forms. A pk is added only for BaseShowParameter, and
     * custom params go through a TreeMap so they print in key order.
     */
    private static int printForms(ReportPage page, int from) {
        List<FormShowParameter> forms = page.getShownForms();
        for (int i = from; i < forms.size(); i++) {
            FormShowParameter form = forms.get(i);
            StringBuilder line = new StringBuilder("Form opened: ").append(form.getFormId())
                    .append(" status=").append(form.getStatus());
            if (form instanceof BaseShowParameter) {
                line.append(" pk=").append(((BaseShowParameter) form).getPkId());
            }
            if (!form.getCustomParams().isEmpty()) {
                line.append(" params=").append(new TreeMap<>(form.getCustomParams()));
            }
            System.out.println(line);
        }
        return forms.size();
    }

    /**
     * The filter line is skipped when the filter string is null or empty. Each column header reads
     * caption (fieldKey, sort, filter). Rows are numbered from 0, matching the row argument of
     * --click.
     */
    private static void printList(ReportPage page) {
        if (page.getFilterString() != null && !page.getFilterString().isEmpty()) {
            System.out.println("Filter: " + page.getFilterString());
        }
        List<ReportColumn> columns = page.getVisibleColumns();
        StringJoiner header = new StringJoiner(" | ");
        for (ReportColumn column : columns) {
            header.add(column.getCaption() + " (" + column.getFieldKey() + sortAndFilter(page, column.getFieldKey()) + ")");
        }
        System.out.println("Columns: " + header);
        List<DynamicObject> rows = page.getRows();
        System.out.println("Rows: " + rows.size());
        for (int i = 0; i < rows.size(); i++) {
            StringJoiner line = new StringJoiner(" | ");
            for (ReportColumn column : columns) {
                line.add(cell(column, rows.get(i).get(column.getFieldKey())));
            }
            System.out.println("  " + i + ": " + line);
        }
    }

    /** ", sort" and ", filter" where the form lets the user sort or filter the list by the column. */
    private static String sortAndFilter(ReportPage page, String fieldKey) {
        // The first event whose column name matches decides the result. For example, an event that
        // allows both gives ", sort, filter".
        for (SortAndFilterEvent event : page.getSortAndFilters()) {
            if (event.getColumnName().equals(fieldKey)) {
                return (event.isSort() ? ", sort" : "") + (event.isFilter() ? ", filter" : "");
            }
        }
        return "";
    }

    /**
     * A BigDecimal in a DecimalReportColumn is rounded HALF_UP to the column's scale: 2.345 at
     * scale 2 gives "2.35". Any other BigDecimal drops trailing zeros: 1.500 gives "1.5", and
     * 100.00 gives "100" because toPlainString avoids "1E+2".
     */
    private static String cell(ReportColumn column, Object value) {
        if (value instanceof BigDecimal) {
            BigDecimal number = (BigDecimal) value;
            return column instanceof DecimalReportColumn
                    ? number.setScale(((DecimalReportColumn) column).getScale(), RoundingMode.HALF_UP).toPlainString()
                    : number.stripTrailingZeros().toPlainString();
        }
        return ReportPage.displayText(value);
    }

    private static void printPicker(List<DynamicObject> records) {
        // null means the picker was cancelled; an empty list prints "Picker offers 0:".
        if (records == null) {
            System.out.println("Picker cancelled.");
            return;
        }
        System.out.println("Picker offers " + records.size() + ":");
        for (DynamicObject record : records) {
            System.out.println("  " + record.getPkValue() + " " + ReportPage.displayText(record));
        }
    }

    /**
     * "" gives no rows. Each part is trimmed, so "0, 1" gives {0, 1}.
     */
    private static int[] rows(String text) {
        if (text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split(",");
        int[] rows = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            rows[i] = Integer.parseInt(parts[i].trim());
        }
        return rows;
    }

    /**
     * Pairs are split on ';' and each pair at its first '='. Keys are trimmed but values are not,
     * and a repeated key keeps only its last value.
     */
    private static void applyScheme(ReportPage page, String text) {
        Map<String, Object> scheme = new LinkedHashMap<>();
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            scheme.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }
        page.applyScheme(scheme);
        // After applying the scheme, this prints what the model holds for each key, which can
        // differ from the text that was passed in.
        for (String key : scheme.keySet()) {
            System.out.println("  " + key + " = " + ReportPage.displayText(page.getModel().getValue(key)));
        }
    }
}
