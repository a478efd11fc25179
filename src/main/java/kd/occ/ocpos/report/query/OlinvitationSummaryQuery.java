/*
 * Builds the online invitation summary report from ocgcm_ticketspublish bills. The report filter
 * is read into a value object, which drives five queries that share the same criteria and differ
 * only in an optional ticket status condition. Each query is grouped by invitation, store,
 * salesman and creation day. The unrestricted totals form the base, and the four status-specific
 * results are left-joined onto it one at a time, each join carrying forward every column gathered
 * so far.
 */
package kd.occ.ocpos.report.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocpos.common.util.StringUtil;
import kd.occ.ocpos.common.vo.OlinvitationSummaryVO;

/*******************************************************************************
 * 线上邀约汇总报表
 */
public class OlinvitationSummaryQuery extends AbstractReportListDataPlugin {

    /**
     * Ticket status codes compared with entryentity.ticketid.ticketstatus; each one selects the
     * bills for one of the status-specific datasets in getQueryDataset.
     */
    private static final String RECYCLE = "R";
    private static final String PUBLISH = "P";
    private static final String CANCEL = "C";
    private static final String WAIL = "W";
    private static final Log logger = LogFactory.getLog(OlinvitationSummaryQuery.class);

    /**
     * Framework entry point; the second argument is not used. Any failure is logged and then
     * rethrown unchanged, so the report still fails.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) {
        try {
            return query(queryParam);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

    public DataSet query(ReportQueryParam reportQueryParam) {

        OlinvitationSummaryVO olinvitationSummaryVO = getParam(reportQueryParam);

        DataSet resultDateSet = getQueryDataset(olinvitationSummaryVO);

        return resultDateSet;
    }

    /**
     * Every status filter is the base filter plus one condition, so each group key in a status
     * dataset also exists in the base publish dataset. Left-joining onto that base therefore loses
     * no groups, and a group with no bill in a given status gets a null count instead of dropping
     * out.
     */
    private DataSet getQueryDataset(OlinvitationSummaryVO olinvitationSummaryVO) {

        // 发券汇总
        DataSet ticketsPublishDataSet = getGroupbyDataSet(getTicketsPublishFields(), getTicketsPublishGroupByFields(), getTicketsPublishFilter(olinvitationSummaryVO, null), "ocgcm_ticketspublish")
            .sum("payamount").sum("collectnum").count("peoplenum").finish();

        // 回收券
        DataSet ticketsRefundDataSet = getGroupbyDataSet(getTicketsRefundFields(), getTicketsPublishGroupByFields(), getTicketsPublishFilter(olinvitationSummaryVO, RECYCLE), "ocgcm_ticketspublish")
            .sum("refundamout").sum("refundticketnum").count("refundnum").finish();

        // 已发布券
        DataSet ticketsPublishedDataSet = getGroupbyDataSet(getCommentFields(), getTicketsPublishGroupByFields(), getTicketsPublishFilter(olinvitationSummaryVO, PUBLISH), "ocgcm_ticketspublish")
            .count("ticketpublishnum").finish();

        // 作废券
        DataSet ticketsCancelDataSet = getGroupbyDataSet(getCommentFields(), getTicketsPublishGroupByFields(), getTicketsPublishFilter(olinvitationSummaryVO, CANCEL), "ocgcm_ticketspublish")
            .count("ticketcancelnum").finish();

        // 待激活券
        DataSet ticketsWailDataSet = getGroupbyDataSet(getCommentFields(), getTicketsPublishGroupByFields(), getTicketsPublishFilter(olinvitationSummaryVO, WAIL), "ocgcm_ticketspublish")
            .count("waitactivenum").finish();


        // 1.发券、回收
        DataSet tempDateSet1 = joinDataSet(ticketsPublishDataSet, ticketsRefundDataSet, getPublishAndRefundGroupByFields());

        // 2.已发布
        DataSet tempDateSet2 = joinDataSet(tempDateSet1, ticketsPublishedDataSet, getRefundAndPublishedGroupByFields());

        // 3.作废
        DataSet tempDateSet3 = joinDataSet(tempDateSet2, ticketsCancelDataSet, getPublishedAndCancelGroupByFields());

        // 4.待激活
        DataSet tempDateSet4 = joinDataSet(tempDateSet3, ticketsWailDataSet, getPublishedAndWaitGroupByFields());

        // Holds the four keys plus payamount, collectnum, peoplenum, refundamout, refundticketnum,
        // refundnum, ticketpublishnum, ticketcancelnum and waitactivenum.
        return tempDateSet4;
    }


    /**
     * Runs the filter in two steps: the first query finds matching bill ids, and the second loads
     * the selected fields only for those ids. Because of this, a bill whose entries match a
     * condition more than once still adds one row to its group. The grouping names must be aliases
     * from selectFields, and the caller adds the sums and counts and calls finish.
     */
    private GroupbyDataSet getGroupbyDataSet(List<String> selectFields,
        List<String> selectGroupByFields,
        QFilter qFilter, String title) {

        // 先定位得到待查询的id
        DynamicObjectCollection docIds = QueryServiceHelper.query(title, "id",
            qFilter.toArray());

        // Ids may repeat here; the in condition below still matches each bill once.
        Object[] ids = docIds.stream().map(x -> DynamicObjectUtils.getLong(x, "id"))
            .toArray();

        // 再用dataSet查询
        QFilter filter = new QFilter("id", "in", ids);

        GroupbyDataSet groupbyDataSet = QueryServiceHelper.queryDataSet(getClass().getName(),
            title,
            String.join(",", selectFields), filter.toArray(), null)
            .groupBy(selectGroupByFields.toArray(new String[selectGroupByFields.size()]));

        return groupbyDataSet;
    }

    /**
     * Rows of leftDataSet are all kept, and right columns with no match on all four keys come out
     * null. selectFields must name every left column to keep as well as the new right ones, or
     * that column is lost for all later joins.
     */
    private DataSet joinDataSet(DataSet leftDataSet, DataSet rightDataSet, List<String> selectFields) {
        JoinDataSet tempDataSet = leftDataSet.leftJoin(rightDataSet)
            .on("olvitation", "olvitation")
            .on("store", "store")
            .on("date", "date")
            .on("user", "user");
        DataSet resultDataSet = tempDataSet.select(selectFields.toArray(new String[selectFields.size()])).finish();
        return resultDataSet;
    }

    /**
     * Base projection shared by all five queries. It renames source fields to the grouping and
     * join aliases, and cuts createtime to the day so that bills from one day fall into one group.
     * A new list is built on each call, so callers can append to it without affecting each other.
     */
    private List<String> getCommentFields() {
        List<String> selectFields = new ArrayList<>();
        selectFields.add("olinvitateid as olvitation");
        selectFields.add("branchid as store");
        selectFields.add("salesmanid as user");
        selectFields.add("TO_CHAR(createtime,'yyyy-MM-dd') as date");
        return selectFields;
    }
  
    private List<String> getTicketsPublishFields() {
        List<String> selectFields = getCommentFields();
          selectFields.add("realamount as payamount"); 
          selectFields.add("publishqty as collectnum");
        return selectFields;
    }

    /**
     * Reads the same source fields as the publish projection under refund aliases, so the recycled
     * sums do not clash with payamount and collectnum after the join.
     */
    private List<String> getTicketsRefundFields() {
        List<String> selectFields = getCommentFields();
          selectFields.add("realamount as refundamout"); 
          selectFields.add("publishqty as refundticketnum");
        return selectFields;
    }

    /**
     * The names must match the aliases in getCommentFields, because they serve both as grouping
     * keys and as join keys.
     */
    private List<String> getTicketsPublishGroupByFields() {
        List<String> selectFields = new ArrayList<>();
        selectFields.add("olvitation");
        selectFields.add("store");
        selectFields.add("user");
        selectFields.add("date");
        return selectFields;
    }
    
    /**
     * Each builder extends the previous list by the column its join adds. The list starts at ten
     * columns here and ends at thirteen after the last join.
     */
    private List<String> getPublishAndRefundGroupByFields() {
        List<String> selectFields = getTicketsPublishGroupByFields();
        selectFields.add("refundamout");
        selectFields.add("refundticketnum");
        selectFields.add("payamount");
        selectFields.add("collectnum");
        selectFields.add("peoplenum");
        selectFields.add("refundnum");
        return selectFields;
    }

    private List<String> getRefundAndPublishedGroupByFields() {
        List<String> selectFields = getPublishAndRefundGroupByFields();
        selectFields.add("ticketpublishnum");
        return selectFields;
    }

    private List<String> getPublishedAndCancelGroupByFields() {
        List<String> selectFields = getRefundAndPublishedGroupByFields();
        selectFields.add("ticketcancelnum");
        return selectFields;
    }

    private List<String> getPublishedAndWaitGroupByFields() {
        List<String> selectFields = getPublishedAndCancelGroupByFields();
        selectFields.add("waitactivenum");
        return selectFields;
    }

    private QFilter getTicketsPublishFilter(OlinvitationSummaryVO olinvitationSummaryVO, String type) {
        // Only bills with billstatus C and a nonzero olinvitateid are counted.
        QFilter filter = new QFilter("billstatus", "=", "C");
        filter.and("olinvitateid", "!=", Integer.valueOf(0));
        // Both date bounds are inclusive, the end date with all of its day, and either can be left
        // unset.
        if (olinvitationSummaryVO.getStartDate() != null) {
            filter.and("createtime", ">=", olinvitationSummaryVO.getStartDate());
        }
        if (olinvitationSummaryVO.getEndDate() != null) {
            // The end date is cut to its day, moved on by one day and compared with <. So an end
            // value at 15:30 admits every bill created up to the midnight that ends that day.
            filter.and("createtime", "<", DateUtil.dayAdd(DateUtil.formatDate(
                DateUtil.getDateFormat(olinvitationSummaryVO.getEndDate()), "yyyy-MM-dd"), 1));
        }
        // An empty selection adds no condition, so it means all invitations, stores or salesmen.
        if (!CollectionUtils.isEmpty(olinvitationSummaryVO.getOlvitation())) {
            filter.and("olinvitateid", "in", DynamicObjectUtils.getIdList(olinvitationSummaryVO.getOlvitation()));
        }
        if (!CollectionUtils.isEmpty(olinvitationSummaryVO.getStore())) {
            filter.and("branchid", "in", DynamicObjectUtils.getIdList(olinvitationSummaryVO.getStore()));
        }
        if (!CollectionUtils.isEmpty(olinvitationSummaryVO.getUser())) {
            filter.and("salesmanid", "in", DynamicObjectUtils.getIdList(olinvitationSummaryVO.getUser()));
        }
        // A null type adds no status condition and gives the base dataset. Otherwise only bills
        // with an entry whose ticket has that status qualify.
        if (StringUtil.isNotNull(type)) {
            filter.and("entryentity.ticketid.ticketstatus", "=", type);
        }
        return filter;
    }

    /**
     * Copies the five report filter values into the value object; unset values are skipped by the
     * null and emptiness checks in getTicketsPublishFilter.
     */
    private OlinvitationSummaryVO getParam(ReportQueryParam reportQueryParam) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        OlinvitationSummaryVO olinvitationSummaryVO = new OlinvitationSummaryVO();
        olinvitationSummaryVO.setStartDate(filterInfo.getDate("startdateparam"));
        olinvitationSummaryVO.setEndDate(filterInfo.getDate("enddateparam"));
        olinvitationSummaryVO.setOlvitation(filterInfo.getDynamicObjectCollection("olvitationparam"));
        olinvitationSummaryVO.setStore(filterInfo.getDynamicObjectCollection("storeparam"));
        olinvitationSummaryVO.setUser(filterInfo.getDynamicObjectCollection("userparam"));
        return olinvitationSummaryVO;
    }
}
