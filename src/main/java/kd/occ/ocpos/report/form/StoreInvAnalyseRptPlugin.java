/*
 * Runs the store inventory analysis report form: it limits what each filter picker offers, sets
 * default filter values, checks the query and opens detail views from the report rows. Before the
 * form opens, preOpenForm and doBillPermission store the ids of the user's permitted inventory
 * orgs, as JSON, in the show parameter's custom params. initMultiOrg and beforeF7SelectOrg then
 * read that list to set the default org and to limit the org picker. A loaded scheme goes through
 * afterSetModelValue, which uses a page-cached permission map to drop orgs the user may not use.
 * Hyperlinked cells and two toolbar buttons open base data tabs or modal view-only forms, and
 * those forms receive the row's dimension ids as custom params.
 */
package kd.occ.ocpos.report.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.FormShowUtils;
import kd.occ.ocbase.common.util.pos.NotificationUtil;
import kd.occ.ocpos.business.commonhelper.DataChangeHelper;
import kd.occ.ocpos.business.commonhelper.OrgHelper;
import kd.occ.ocpos.common.util.CommonUtil;

/**
 * 门店库存结构分析报表
 */
public class StoreInvAnalyseRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Key for the JSON array of org ids in the report's custom params. doBillPermission writes it,
     * and beforeF7SelectOrg and initMultiOrg read it, so all three must use this same key.
     */
    protected static final String HAS_PERMISSION_AND_STARTED_INV_ORG = "HasPermissionAndStartedInvOrg";
    /**
     * Cap on the number of values shown per group in the filter description.
     * fieldFormatDisplayFilter uses it both as the size of the truncated array and as the copy
     * length.
     */
    public static final int formatDisplayFilterFieldLength = 20;

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin for hyperlink clicks, for the toolbar items and for the F7 fields,
        // so that hyperLinkClick, itemClick and beforeF7Select receive those events.
        super.registerListener(e);
        // 超链接点击事件监听
        ReportList reportlist = this.getView().getControl("reportlistap");
        // Clicks on cell hyperlinks go to hyperLinkClick, which chooses an action by the clicked
        // column's field key.
        reportlist.addHyperClickListener(this);
        // 定义按钮点击事件
        this.addItemClickListeners("toolbarap", "baritemap", "baritemap1");
        //基础资料F7添加监听
        addF7Listener(this, "multiorghead", "multisupplierhead", "multistorehead", "multigoodshead", "multibrandhead", "multigoodsclasshead", "ivntypehead", "multiwarehousehead");

    }

    /**
     * 从缓存获取当前用户的有权限的组织id
     *
     * @return map
     */
    private Map<String, Object> getHasPermOrgIds() {
        // The permission map is kept in the page cache as a Base64 string. The permission service
        // is therefore asked once per page, and later calls deserialize the cached copy.
        String userHasPermOrgs = this.getPageCache().get("hasPermOrgIds");
        // 若缓存中不存有权组织，则从权限服务获取并放入缓存
        if (userHasPermOrgs == null) {
            long userId = UserServiceHelper.getCurrentUserId();
            HasPermOrgResult userHasPermOrgIds = PermissionServiceHelper.getUserHasPermOrgs(userId);
            Map<String, Object> hasPermOrgMap = new HashMap<>(16);
            // A null result from the permission service counts as access to all orgs. hasPermOrgs
            // is then absent, and setOrgByScheme keeps the scheme's orgs unchanged.
            if (userHasPermOrgIds == null) {
                hasPermOrgMap.put("hasAllPermOrgs", Boolean.TRUE);
            } else {
                hasPermOrgMap.put("hasAllPermOrgs", userHasPermOrgIds.hasAllOrgPerm());
                hasPermOrgMap.put("hasPermOrgs", userHasPermOrgIds.getHasPermOrgs());
            }
            // The whole map is serialized, so the cached value holds both keys whenever the
            // service returned a result.
            userHasPermOrgs = SerializationUtils.serializeToBase64(hasPermOrgMap);
            this.getPageCache().put("hasPermOrgIds", userHasPermOrgs);
        }
        // Unchecked cast: setOrgByScheme reads "hasAllPermOrgs" as a Boolean and "hasPermOrgs" as
        // a List<Long>.
        return (Map<String, Object>) SerializationUtils.deSerializeFromBase64(userHasPermOrgs);
    }

    /**
     * 添加F7监听器 （用于重写监听器beforeF7SelectEvent并且设置过滤条件）
     *
     * @param form   继承于AbstractFormPlugin的表单插件对象
     * @param f7Name 表单中基础资料字段的名称
     */
    public void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
        // Only a form plugin can look up its controls here, so for any other listener the call
        // does nothing.
        if (!(form instanceof AbstractFormPlugin)) {
            return;
        }
        AbstractFormPlugin locForm = (AbstractFormPlugin) form;
        for (String s : f7Name) {
            // Each named control is cast to a basedata edit. A name with no control on the form is
            // skipped by the null check.
            BasedataEdit f7 = (BasedataEdit) locForm.getControl(s);
            if (f7 != null) {
                f7.addBeforeF7SelectListener(form);
            }

        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The F7 field's property name selects the filter. multisupplierhead, multigoodshead and
        // multibrandhead are registered but fall to the default branch, so their pickers open with
        // no extra filter.
        String key = e.getProperty().getName();
        // F7 pickers open with list parameters, so each handler can add filters to, or set the
        // filter on, their list filter parameter.
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        switch (key) {
            case ("multiorghead"):
                this.beforeF7SelectOrg(showParameter);
                break;
            case ("ivntypehead"):
                this.beforeF7SelectByEnable(showParameter);
                break;
            case ("multiwarehousehead"):
                this.beforeF7WarehouseFrom(showParameter);
                break;
            case ("multistorehead"):
                this.beforeF7ChannelFrom(showParameter);
                break;
            case ("multigoodsclasshead"):
                this.beforeF7GoodsClassFrom(showParameter);
                break;
            default:
                break;
        }

    }

    /**
     * 多组织启用仓库
     */
    public void beforeF7WarehouseFrom(ListShowParameter showParameter) {

        //多个组织
        Object org = getModel().getValue("multiorghead");
        // Only a multi-select collection is handled. For any other value no filter is added and
        // the warehouse picker is left as it is.
        if (org instanceof DynamicObjectCollection) {
            List<Object> listOrgId = new ArrayList<>(0);

            for (DynamicObject dynamicObject : (DynamicObjectCollection) org) {
                // fbasedataid_id holds the id of the org that each multi-select row refers to.
                listOrgId.add(dynamicObject.get("fbasedataid_id"));
            }
            //所有启用仓库
            List<Long> allWhs = getAllWarehouse(listOrgId);
            // Appends a filter so that only warehouses set up and started under the chosen orgs
            // can be picked.
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", allWhs));

        }
    }

    /**
     * 只显示当前用户关联的渠道
     */
    public void beforeF7ChannelFrom(ListShowParameter showParameter) {

        // The user id from the request context is converted to a long for the channel-user query.
        QFilter qFilter = new QFilter("sysuser.id", "=", CommonUtil.formatObejctToLong(RequestContext.get().getUserId()));
        // Each ocdbd_channeluser row linked to the current user gives one owner channel id.
        // Duplicate ids go into the "in" filter as they are.
        DynamicObjectCollection channelUser = QueryServiceHelper.query("ocdbd_channeluser", "owner.id", qFilter.toArray(), null);
        List<Long> lstChannelId = channelUser.stream().map(x -> DynamicObjectUtils.getLong(x, "owner.id")).collect(Collectors.toList());
        QFilter channelFilter = new QFilter("id", "in", lstChannelId);
        showParameter.getListFilterParameter().getQFilters().add(channelFilter);


    }

    /**
     * 商品分类按适用平台的分类标准过滤
     */
    public void beforeF7GoodsClassFrom(ListShowParameter showParameter) {
        // Stays 0 when no class standard applies to platform "1", and the filter then compares the
        // standard id against 0.
        long classApplyId = 0L;
        QFilter qFilter = new QFilter("applyplatform", "=", "1");
        // queryOne returns a single row, and only that row's class standard is used.
        DynamicObject classApply = QueryServiceHelper.queryOne("ocdbd_classstdapply", "classstandardid.id", qFilter.toArray());
        if (classApply != null) {
            classApplyId = DynamicObjectUtils.getLong(classApply, "classstandardid.id");

        }
        QFilter classFilter = new QFilter("standard.id", "=", classApplyId);
        showParameter.getListFilterParameter().getQFilters().add(classFilter);

    }


    /**
     * 查询多组织下所有启用仓库
     */
    public List<Long> getAllWarehouse(List<Object> orgIds) {

        // This empty list is returned when the org list is null or empty, so no query runs.
        List<Long> result = new ArrayList<>(0);

        //空处理
        if (CommonUtils.isNull(orgIds)) {
            return result;
        }
        QFilter orgFilter = new QFilter("org", "in", orgIds.toArray());
        // Keeps only setup rows whose start status equals the code "B".
        orgFilter.and(new QFilter("startstatus", "=", "B"));

        String selects = "warehouse.id";
        // Loads the matching warehouse setup rows through the cache, selecting only the
        // warehouse.id property.
        Map<Object, DynamicObject> warehouseDycs = BusinessDataServiceHelper.loadFromCache("im_warehousesetup", selects, orgFilter.toArray());
        // Re-keys the rows by warehouse id, so setups that name the same warehouse collapse into
        // one entry. For example, setups for orgs O1 and O2 that both use warehouse W give a
        // single id, W.
        Map<Object, DynamicObject> warehouseMap = getDynamicObjectMap(selects, warehouseDycs.values().toArray(new DynamicObject[0]));
        // Each key is converted to a Long with CommonUtil.formatObejctToLong.
        result = warehouseMap.keySet().stream().map(CommonUtil::formatObejctToLong).collect(Collectors.toList());

        return result;
    }

    /**
     * Indexes objects by the value of the given property. A later item with the same value
     * overwrites an earlier one, and a null or empty array gives an empty map.
     */
    public Map<Object, DynamicObject> getDynamicObjectMap(String key, DynamicObject[] dyc) {
        Map<Object, DynamicObject> result = new HashMap<>();
        if (dyc != null && dyc.length > 0) {
            for (DynamicObject item : dyc) {
                result.put(item.get(key), item);
            }
        }
        return result;
    }

    /**
     * 有权限并且已启用库存的组织
     *
     * @param showParameter
     */
    public void beforeF7SelectOrg(ListShowParameter showParameter) {
        // Uses the id list doBillPermission put in the custom parameters before the form opened.
        // setFilter replaces the list filter rather than adding to it.
        // Absent when the user has no permitted, started inventory org: then none is offered.
        String pkSet = (String) this.getView().getFormShowParameter().getCustomParams().getOrDefault(HAS_PERMISSION_AND_STARTED_INV_ORG, "[]");
        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", SerializationUtils.fromJsonString(pkSet, List.class)));
    }

    /**
     * 只显示已启用的数据
     *
     * @param showParameter
     */
    public void beforeF7SelectByEnable(ListShowParameter showParameter) {
        // Like the org picker, this replaces the list filter instead of appending to it. Only rows
        // whose enable field equals "1" are listed.
        QFilter filter = new QFilter("enable", "=", "1");
        showParameter.getListFilterParameter().setFilter(filter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Runs before the report view exists, so the permission ids are put on the show parameter
        // for later handlers to read.
        ReportShowParameter showParameter = (ReportShowParameter) e.getSource();
        String formId = showParameter.getFormId();
        this.doBillPermission(showParameter, formId);
    }

    /**
     * 将有权限并已启用库存的组织ID放入自定义参数
     */
    public void doBillPermission(ReportShowParameter showParameter, String formId) {
        // Returns early when OrgHelper gives back no permitted org, and the custom param is then
        // never set.
        List<Map<String, String>> permissionOrgs = OrgHelper.getPermissionOrgs(formId, "05");
        if (CollectionUtils.isEmpty(permissionOrgs)) {
            return;
        }
        // 获取当前用户有权限并已启用库存的组织ID
        Object[] orgIdList = OrgHelper.getHasPermissionAndStartedInvOrgIds(formId, "05");
        // Also returns early when none of the permitted orgs has started inventory. initMultiOrg
        // then falls back to the request's org.
        if (orgIdList == null || orgIdList.length == 0) {
            return;
        }
        // The ids are stored as a JSON array string and are parsed again with
        // SerializationUtils.fromJsonString when read.
        showParameter.getCustomParams().put(HAS_PERMISSION_AND_STARTED_INV_ORG, SerializationUtils.toJsonString(orgIdList));
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);
        // Sets the default org first, then sets the date range to the first and last day of the
        // current month, as given by DateUtil.
        initMultiOrg(getView(), "multiorghead");
        this.getView().getModel().setValue("startdate", DateUtil.getFirstDayOfMonth());
        this.getView().getModel().setValue("enddate", DateUtil.getLastDayOfMonth());

    }

    /**
     * 初始化多选组织：当前组织不在有权组织中时取第一个有权组织
     */
    public static void initMultiOrg(IReportView view, String orgLogo) {
        // The request's current org, used as the default unless the permitted list excludes it.
        long orgId = RequestContext.get().getOrgId();
        // When this param is absent, control falls through to the final setValue, which uses the
        // request org.
        String pkSet = (String) view.getFormShowParameter().getCustomParams().get(HAS_PERMISSION_AND_STARTED_INV_ORG);

        if (!CommonUtils.isNull(pkSet)) {
            List<Object> orgList = (List<Object>) SerializationUtils.fromJsonString(pkSet, ArrayList.class);
            if (!CommonUtils.isNull(orgList)) {
                boolean isExist = false;
                for (Object o : orgList) {
                    // Ids are compared as longs parsed from their string form, so numbers and
                    // numeric strings in the JSON both match. For example, with "[100,200]" and
                    // current org 200 the match is found.
                    if (orgId == Long.parseLong(o.toString())) {
                        isExist = true;
                        break;
                    }

                }
                if (!isExist) {
                    // With permitted ids [100, 200] and current org 300, there is no match, so the
                    // filter is set to org 100.
                    view.getModel().setValue(orgLogo, new Object[]{orgList.get(0)});
                    return;
                }

            }

        }

        // Reached when the current org is in the permitted list, or when no usable list was
        // stored.
        view.getModel().setValue(orgLogo, new Object[]{orgId});

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        ReportList reportList = (ReportList) evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        // 字段唯一标识
        String key = (String) reportList.getEntryState().getState().get("fieldKey");
        // Columns that refer to base data open the referenced record in a new main tab through
        // showBaseDataForm.
        if (StringUtils.equals("material", key)) {
            showBaseDataForm(rowData, key, "bd_material");
        }
        if (StringUtils.equals("warehouse", key)) {
            showBaseDataForm(rowData, key, "bd_warehouse");
        }
        if (StringUtils.equals("goodsid", key)) {
            showBaseDataForm(rowData, key, "ocdbd_iteminfo");
        }
        if (StringUtils.equals("channelid", key)) {
            showBaseDataForm(rowData, key, "ocdbd_channel");
        }
        // Quantity columns open modal detail forms. The reserve, in-stock and oversale columns
        // first check for zero, but sdeliveryqty opens without that check.
        if (StringUtils.equals("reserveqty", key)) {
            showReserveDetail(rowData, key);
        }
        if (StringUtils.equals("sdeliveryqty", key)) {
            showDeliveryDetail(rowData);
        }
        if (StringUtils.equals("sinstockqty", key)) {
            showSinstockDetail(rowData, key);
        }
        if (StringUtils.equals("alwoversaleqty", key)) {
            showOversaleDetail(rowData, key);
        }
    }

    private void showSinstockDetail(DynamicObject rowData, String key) {
        BigDecimal bigdecimal = rowData.getBigDecimal(key);
        // compareTo treats 0 and 0.00 the same. A zero quantity shows a tip and no detail form
        // opens.
        if (bigdecimal.compareTo(BigDecimal.ZERO) == 0) {
            NotificationUtil.showDefaultTipNotify("该商品待入库数量为0,无法查看明细", this.getView());
            return;
        }
        this.showParameter(rowData, "ocpos_instock_detail");
    }

    private void showOversaleDetail(DynamicObject rowData, String key) {
        BigDecimal bigdecimal = rowData.getBigDecimal(key);
        if (bigdecimal.compareTo(BigDecimal.ZERO) == 0) {
            NotificationUtil.showDefaultTipNotify("该商品允许负卖数量为0,无法查看明细", this.getView());
            return;
        }
        this.showParameter(rowData, "ocpos_oversale_detail");
    }

    // 已销售-销售出库明细
    private void showDeliveryDetail(DynamicObject rowData) {
        // Opens the delivery detail without a zero check on the clicked quantity.
        FormShowParameter param = FormShowUtils.openNewForm(null, "ocpos_delivery_detail", ShowType.Modal, OperationStatus.VIEW, getCustomParam(rowData));
        // No close callback is set, so closing the modal does not call back into this plugin.
        param.setCloseCallBack(null);
        this.getView().showForm(param);
    }

    // 批次数据
    private void showLotNumDetail(ReportList report) {
        // Called only after check has confirmed exactly one selected row, so indexs[0] is that
        // row.
        int[] indexs = report.getEntryState().getSelectedRows();
        DynamicObject rowData = report.getReportModel().getRowData(indexs[0]);
        showParameter(rowData, "ocpos_lotno_detail");
    }

    // 预留
    private void showReserveDetail(DynamicObject rowData, String key) {
        BigDecimal reserve = rowData.getBigDecimal(key);
        if (reserve.compareTo(BigDecimal.ZERO) == 0) {
            NotificationUtil.showDefaultTipNotify("该商品预留数量为0,无法查看明细", this.getView());
            return;
        }
        // Builds the same modal, view-only form as showParameter does, using this row's custom
        // params.
        FormShowParameter param = FormShowUtils.openNewForm(null, "ocpos_reserve_detail", ShowType.Modal, OperationStatus.VIEW, getCustomParam(rowData));
        param.setCloseCallBack(null);
        this.getView().showForm(param);
    }

    // 序列号主档
    private void showSnmainfileDetail(ReportList report) {
        int[] indexs = report.getEntryState().getSelectedRows();
        DynamicObject rowData = report.getReportModel().getRowData(indexs[0]);
        showParameter(rowData, "ocpos_snmainfile_detail");
    }

    private void showParameter(DynamicObject rowData, String formId) {
        // Shared path for detail forms: modal and view-only, with custom params built from the
        // row.
        FormShowParameter param = FormShowUtils.openNewForm(null, formId, ShowType.Modal, OperationStatus.VIEW, getCustomParam(rowData));
        param.setCloseCallBack(null);
        this.getView().showForm(param);
    }

    private Map<String, Object> getCustomParam(DynamicObject rowData) {
        // Keys mirror the report's column names, so each detail form receives the row's dimension
        // ids under the same names.
        Map<String, Object> customsParams = new HashMap<>(16);
        // The optional dimensions go through DynamicObjectUtils.getPkValue, while owner, keeper,
        // unit and baseunit have getPkValue called on them directly.
        customsParams.put("goodsid", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("goodsid")));
        customsParams.put("channelid", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("channelid")));
        customsParams.put("project", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("project")));
        customsParams.put("org", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("org")));
        customsParams.put("warehouse", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("warehouse")));
        customsParams.put("location", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("location")));
        customsParams.put("material", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("material")));
        customsParams.put("invtype", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("invtype")));
        customsParams.put("invstatus", DynamicObjectUtils.getPkValue(rowData.getDynamicObject("invstatus")));
        customsParams.put("ownertype", rowData.get("ownertype"));
        customsParams.put("owner", rowData.getDynamicObject("owner").getPkValue());
        customsParams.put("keepertype", rowData.get("keepertype"));
        customsParams.put("keeper", rowData.getDynamicObject("keeper").getPkValue());
        customsParams.put("unit", rowData.getDynamicObject("unit").getPkValue());
        customsParams.put("baseunit", rowData.getDynamicObject("baseunit").getPkValue());
        DynamicObject unit2nd = rowData.getDynamicObject("unit2nd");
        // When the row has no second unit, 0L is sent instead of an id.
        customsParams.put("unit2nd", unit2nd == null ? 0L : unit2nd.getPkValue());
        // This value comes from the report's filter model, not from the row, so every detail form
        // receives the current filter value.
        String sinstocksourcebill = getView().getModel().getDataEntity(true).getString("sinstocksourcebill");
        customsParams.put("sinstocksourcebill", sinstocksourcebill);
        return customsParams;
    }

    /**
     * Applies a saved filter scheme to the model. The orgs are filtered first, and every other
     * property is then copied; a null scheme is ignored.
     */
    public void afterSetModelValue(DynamicObject scheme) {
        if (scheme == null) {
            return;
        }
        // 组织过滤已授权的
        setOrgByScheme(scheme);
        DataEntityPropertyCollection dataEntityPropertyCollection = scheme.getDataEntityType().getProperties();
        for (IDataEntityProperty property : dataEntityPropertyCollection) {
            String name = property.getName();
            // Skipped because setOrgByScheme has already set this field, and copying it again
            // would bring back the orgs it removed.
            if (StringUtils.equals("multiorghead", name)) {
                continue;
            }
            DataChangeHelper.setValue(getModel(), name, scheme.get(name), false);
        }
    }

    /**
     * 方案中的库存组织过滤已授权的组织
     *
     * @param scheme
     */
    private void setOrgByScheme(DynamicObject scheme) {
        Object orgs = scheme.get("multiorghead");
        Map<String, Object> hasPermOrgResult = getHasPermOrgIds();
        // 有权限的组织列表
        List<Long> hasPermOrgIds = (List<Long>) hasPermOrgResult.get("hasPermOrgs");
        // The scheme value is kept unchanged when it is not a collection or when the user may use
        // all orgs.
        if (!(orgs instanceof DynamicObjectCollection) || (Boolean) hasPermOrgResult.get("hasAllPermOrgs")) {
            getModel().setValue("multiorghead", orgs);
        } else {
            DynamicObjectCollection orgCollection = (DynamicObjectCollection) orgs;
            Iterator<DynamicObject> orgIterator = orgCollection.iterator();
            // orgCopy keeps the first non-null entry. If every entry is then removed, that row is
            // reused and pointed at a permitted inventory org, if the user has one. For example,
            // scheme orgs {A, B} with permitted {C}: both are removed and row A is retargeted to
            // the first org the loaded map returns.
            DynamicObject orgCopy = null;
            while (orgIterator.hasNext()) {
                DynamicObject org = orgIterator.next();
                // Null rows are removed and never count as the first entry.
                if (org == null) {
                    orgIterator.remove();
                    continue;
                }
                if (orgCopy == null) {
                    orgCopy = org;
                }
                Long pkValue = org.getLong("fbasedataid_id");
                // A row whose org id is not in the permitted list is removed through the iterator,
                // so the collection is changed in place.
                if (!hasPermOrgIds.contains(pkValue)) {
                    orgIterator.remove();
                }
            }
            if (orgCollection.isEmpty() && orgCopy != null) {
                // Limits the permitted ids to business orgs of type "05" as returned by
                // OrgUnitServiceHelper.getBizOrgFilter.
                QFilter bizOrgFilter = OrgUnitServiceHelper.getBizOrgFilter("05");
                bizOrgFilter.and("id", "in", hasPermOrgIds);
                Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache("bos_org", bizOrgFilter.toArray());
                // With no permitted inventory org the list stays empty.
                if (!orgMap.isEmpty()) {
                    DynamicObject org = orgMap.values().iterator().next();
                    orgCopy.set("fbasedataid_id", org.getPkValue());
                    orgCopy.set("fbasedataid", org);
                    orgCollection.add(orgCopy);
                }
                // The tip appears whenever all of the scheme's orgs were removed, even when a
                // replacement org was added.
                NotificationUtil.showDefaultTipNotify("方案中库存组织无权限，请修改方案。", this.getView());
            }
            getModel().setValue("multiorghead", orgCollection);
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The parent's result is not used. The query passes only when at least one store is
        // chosen.
        super.verifyQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        DynamicObjectCollection channelDycs = filter.getDynamicObjectCollection("multistorehead");
        if (channelDycs == null || channelDycs.size() == 0) {
            NotificationUtil.showDefaultTipNotify("请选择查询门店。", this.getView());
            return false;
        }
        return true;
    }

    public void formatDisplayFilterField(FormatShowFilterEvent e) {
        this.fieldFormatDisplayFilter(e);
    }

    /**
     * 报表显示的说明只显示多选值的前20条记录
     */
    public void fieldFormatDisplayFilter(FormatShowFilterEvent e) {
        String formatedFilterString = e.getFormatedFilterString();
        if (StringUtils.isEmpty(formatedFilterString)) {
            return;
        }
        // Groups are split on ";  " (semicolon plus two spaces). Each group has the form
        // "key：v1;v2;…" with a full-width colon. A group of 25 values is cut to the first 20
        // followed by "......;". A group of 20 or fewer is kept whole.
        String[] formatedSplit = formatedFilterString.split(";  ");
        StringBuilder sb = new StringBuilder();
        for (String formated : formatedSplit) {
            // The group key is the text before the full-width colon.
            String groupFormatedKey = formated.split("：")[0];
            String[] groupFormatedValue = formated.split("：")[1].split(";");
            // Truncates only when the group holds more values than the cap.
            if (groupFormatedValue.length > formatDisplayFilterFieldLength) {
                String[] newGroupFormated = new String[formatDisplayFilterFieldLength];
                System.arraycopy(groupFormatedValue, 0, newGroupFormated, 0, formatDisplayFilterFieldLength);
                sb.append(groupFormatedKey).append('：');
                for (String s : newGroupFormated) {
                    sb.append(s).append(';');
                }
                sb.append("......;");
            } else {
                // A group within the cap is copied whole. In the output every group ends with a
                // single ';' in place of the original ";  " separator.
                sb.append(formated).append(';');
            }
        }
        e.setFormatedFilterString(sb.toString());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        ReportList report = this.getView().getControl("reportlistap");
        // baritemap opens the serial-number master detail and baritemap1 opens the lot-number
        // detail. Both run only when check passes.
        if ("baritemap".equals(evt.getItemKey())) {
            if (check(report)) {
                showSnmainfileDetail(report);
            }
        } else if ("baritemap1".equals(evt.getItemKey())) {
            if (check(report)) {
                showLotNumDetail(report);
            }
        }
    }

    private boolean check(ReportList report) {
        int[] indexs = report.getEntryState().getSelectedRows();
        // With no row selected, a tip is shown and no detail form opens.
        if (indexs == null || indexs.length == 0) {
            NotificationUtil.showDefaultTipNotify("请选择一条数据查看明细", this.getView());
            return false;
        } else if (indexs.length > 1) {
            // Several selected rows are rejected, because the detail handlers read only the first
            // selected index.
            NotificationUtil.showDefaultTipNotify("不支持同时查看多条明细", this.getView());
            return false;
        }
        return true;
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    private void showBaseDataForm(DynamicObject rowData, String key, String entityId) {
        // The clicked column is expected to hold a referenced object, whose primary key identifies
        // the record to show.
        DynamicObject object = (DynamicObject) rowData.get(key);
        Object pkValue = object.getPkValue();
        this.createBaseDataView(pkValue, entityId);
    }

    private void createBaseDataView(Object pkValue, String entityId) {
        IFormView view = this.getView();
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setPkId(pkValue);
        // The record opens view-only in a new tab under the target key tabap, with the report's
        // own parent form id.
        parameter.getOpenStyle().setTargetKey("tabap");
        parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setAppId(null);
        parameter.setFormId(entityId);
        this.getView().showForm(parameter);
    }
}
