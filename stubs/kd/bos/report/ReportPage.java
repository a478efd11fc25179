// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A report's page as the host runs it: open it by form id (the form plug-in's open events), set
 * filter values, query (verifyQuery, then the data plug-in), and read what the user sees: tips,
 * visible columns, rows, forms opened. After a query the picker of a filter field, a hyperlink
 * cell, a toolbar item and a saved filter scheme can be used.
 */
public class ReportPage implements IReportView {

    public static final String LIST_KEY = "reportlistap";
    public static final String TOOLBAR_KEY = "toolbarap";

    private final ReportMetadata metadata;
    private final ReportShowParameter showParameter = new ReportShowParameter();
    private final AbstractReportFormPlugin formPlugin;
    private ReportFilterModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<QFilter> headFilters = new ArrayList<>();
    private String sortInfo;
    private String cancelMessage;
    private List<AbstractReportColumn> columns = new ArrayList<>();
    private List<SortAndFilterEvent> sortAndFilters = new ArrayList<>();
    private String filterString;

    private ReportPage(String formId) {
        metadata = ReportMetadata.load(formId);
        showParameter.setFormId(formId);
        formPlugin = newInstance(metadata.formPlugin);
    }

    /**
     * Opens the report: preOpenForm (a cancel ends here, see getCancelMessage), then the view with
     * its model and controls, registerListener, afterCreateNewData, initDefaultQueryParam and
     * afterBindData.
     */
    public static ReportPage open(String formId) {
        ReportPage page = new ReportPage(formId);
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(page.showParameter);
        page.formPlugin.preOpenForm(args);
        if (args.isCancel()) {
            page.cancelMessage = args.getCancelMessage() == null ? "" : args.getCancelMessage();
            return page;
        }
        page.model = new ReportFilterModel(page.metadata);
        for (ReportMetadata.Field field : page.metadata.filters) {
            if ("mulbasedata".equals(field.kind)) {
                page.controls.put(field.key, new MulBasedataEdit(field.key));
            } else if ("basedata".equals(field.kind)) {
                page.controls.put(field.key, new BasedataEdit(field.key));
            }
        }
        page.controls.put(LIST_KEY, new ReportList(LIST_KEY));
        page.controls.put(TOOLBAR_KEY, new Toolbar(TOOLBAR_KEY));
        page.formPlugin.setView(page);
        page.formPlugin.registerListener(new EventObject(page));
        page.formPlugin.afterCreateNewData(new EventObject(page.model));
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(page.model.toFilterInfo());
        page.formPlugin.initDefaultQueryParam(queryParam);
        page.formPlugin.afterBindData(new EventObject(page));
        return page;
    }

    /** The message preOpenForm cancelled the opening with, or null when the report is open. */
    public String getCancelMessage() {
        return cancelMessage;
    }

    public String getCaption() {
        return metadata.caption;
    }

    /** The user sets a filter field; text is read by the field's kind (see ReportFilterModel). */
    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    /** A condition set on a column header of the list, used by the next query. */
    public void addHeadFilter(QFilter filter) {
        headFilters.add(filter);
    }

    /** The list's sort ("field [asc|desc]"), used by the next query. */
    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }

    /**
     * The query step: builds the query param from the filter panel, beforeQuery, verifyQuery (false
     * ends here: the tips shown are the answer), then the data plug-in's query and columns, the
     * form plug-in's afterCreateColumn, setSortAndFilter and formatDisplayFilterField, and fills
     * the list. Returns whether the query ran.
     */
    public boolean query() {
        FilterInfo filterInfo = model.toFilterInfo();
        filterInfo.setHeadFilters(headFilters);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        queryParam.setSortInfo(sortInfo);
        formPlugin.beforeQuery(queryParam);
        if (!formPlugin.verifyQuery(queryParam)) {
            return false;
        }
        AbstractReportListDataPlugin dataPlugin = newInstance(metadata.dataPlugin);
        dataPlugin.setQueryParam(queryParam);
        DataSet dataSet;
        try {
            dataSet = dataPlugin.query(queryParam, null);
            columns = dataPlugin.getColumns(metadata.newColumns());
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException("the query of " + metadata.formId + " failed", e);
        }
        formPlugin.afterCreateColumn(new CreateColumnEvent(columns));
        sortAndFilters = new ArrayList<>();
        for (ReportColumn column : leaves(columns, false)) {
            sortAndFilters.add(new SortAndFilterEvent(column.getFieldKey()));
        }
        formPlugin.setSortAndFilter(sortAndFilters);
        FormatShowFilterEvent formatEvent = new FormatShowFilterEvent(formatFilter(filterInfo));
        formPlugin.formatDisplayFilterField(formatEvent);
        filterString = formatEvent.getFormatedFilterString();
        fillList(dataSet);
        return true;
    }

    /** The tips shown so far, in order. */
    public List<String> getTips() {
        return tips;
    }

    /** The forms opened so far with showForm, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The list's columns that are shown (hidden ones left out, groups by their columns). */
    public List<ReportColumn> getVisibleColumns() {
        return leaves(columns, true);
    }

    /** Per list column (hidden ones too), whether the user may sort and filter the list by it. */
    public List<SortAndFilterEvent> getSortAndFilters() {
        return sortAndFilters;
    }

    /** The list's rows; a base data column holds the loaded record. */
    public List<DynamicObject> getRows() {
        return ((ReportListModel) getReportList().getReportModel()).getRows();
    }

    /** The filter caption shown above the list after the last query. */
    public String getFilterString() {
        return filterString;
    }

    /**
     * Opens the picker (F7) of a base data filter field: its listeners get a BeforeF7SelectEvent.
     * Returns null when one cancels it, otherwise the records of the field's base entity that match
     * the list filters the listeners set, by id.
     */
    public List<DynamicObject> openPicker(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        ReportMetadata.Field field = metadata.getFilter(fieldKey);
        if (edit == null || field == null) {
            throw new IllegalArgumentException("no base data field " + fieldKey);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(field.entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, () -> field.key, parameter);
        edit.fireBeforeF7Select(event);
        if (event.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        if (parameter.getListFilterParameter().getFilter() != null) {
            filters.add(parameter.getListFilterParameter().getFilter());
        }
        filters.addAll(parameter.getListFilterParameter().getQFilters());
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache(field.entity, filters.toArray(new QFilter[0])).values());
    }

    /** The user clicks the hyperlink in a cell of the list. */
    public void clickHyperlink(int row, String fieldKey) {
        getReportList().hyperLinkClick(row, fieldKey);
    }

    /** The user selects these rows of the list and clicks a toolbar item. */
    public void clickToolbarItem(String itemKey, int... selectedRows) {
        getReportList().getEntryState().setSelectedRows(selectedRows);
        ((Toolbar) getControl(TOOLBAR_KEY)).itemClick(itemKey);
    }

    /** The user applies a saved filter scheme with these values (read as setValue reads them). */
    public void applyScheme(Map<String, ?> values) {
        DynamicObject scheme = new DynamicObject(metadata.formId);
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            ReportMetadata.Field field = metadata.getFilter(entry.getKey());
            scheme.set(entry.getKey(), field == null ? entry.getValue() : ReportFilterModel.convert(field, entry.getValue()));
        }
        formPlugin.afterSetModelValue(scheme);
    }

    /** How the page shows a value: a record by its name (or number, or id), a date as yyyy-MM-dd. */
    public static String displayText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            if (record.containsProperty("fbasedataid")) {
                return displayText(record.get("fbasedataid"));
            }
            for (String name : new String[]{"name", "number"}) {
                if (record.containsProperty(name) && record.get(name) != null) {
                    return record.getString(name);
                }
            }
            return String.valueOf(record.getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            StringJoiner joiner = new StringJoiner(";");
            for (DynamicObject record : (DynamicObjectCollection) value) {
                joiner.add(displayText(record));
            }
            return joiner.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    private ReportList getReportList() {
        return getControl(LIST_KEY);
    }

    /** Groups "caption：value" of the filled filter fields, joined by ";  " (checkboxes left out). */
    private String formatFilter(FilterInfo filterInfo) {
        StringJoiner joiner = new StringJoiner(";  ");
        for (ReportMetadata.Field field : metadata.filters) {
            Object value = filterInfo.getValue(field.key);
            String text = value instanceof Boolean ? "" : displayText(value);
            if (!text.isEmpty()) {
                joiner.add((field.caption == null ? field.key : field.caption) + "：" + text);
            }
        }
        return joiner.toString();
    }

    /** The data set's rows; a base data column's id is replaced by the loaded record (0: none). */
    private void fillList(DataSet dataSet) {
        List<DynamicObject> rows = getRows();
        rows.clear();
        if (dataSet == null) {
            return;
        }
        Field[] fields = dataSet.getRowMeta().getFields();
        ReportMetadata.Field[] columns = new ReportMetadata.Field[fields.length];
        for (int i = 0; i < fields.length; i++) {
            columns[i] = metadata.getColumn(fields[i].getName());
        }
        List<Object[]> values = new ArrayList<>();
        Map<String, List<Object>> idsByColumn = new LinkedHashMap<>();
        for (Row row : dataSet) {
            Object[] rowValues = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                rowValues[i] = row.get(fields[i].getName());
                ReportMetadata.Field column = columns[i];
                if (column != null && "basedata".equals(column.kind) && rowValues[i] != null) {
                    idsByColumn.computeIfAbsent(column.key, k -> new ArrayList<>()).add(rowValues[i]);
                }
            }
            values.add(rowValues);
        }
        Map<String, Map<Long, DynamicObject>> records = new HashMap<>();
        for (Map.Entry<String, List<Object>> entry : idsByColumn.entrySet()) {
            records.put(entry.getKey(), ReportFilterModel.load(metadata.getColumn(entry.getKey()).entity, entry.getValue()));
        }
        for (Object[] rowValues : values) {
            DynamicObject rowData = new DynamicObject(metadata.formId);
            for (int i = 0; i < fields.length; i++) {
                Object value = rowValues[i];
                ReportMetadata.Field column = columns[i];
                if (column != null && "basedata".equals(column.kind)) {
                    value = value == null ? null : records.get(column.key).get(ReportFilterModel.toId(value));
                }
                rowData.set(fields[i].getName(), value);
            }
            rows.add(rowData);
        }
    }

    private static List<ReportColumn> leaves(List<AbstractReportColumn> columns, boolean visibleOnly) {
        List<ReportColumn> result = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumnGroup) {
                result.addAll(leaves(((ReportColumnGroup) column).getChildren(), visibleOnly));
            } else if (!visibleOnly || !((ReportColumn) column).isHide()) {
                result.add((ReportColumn) column);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
