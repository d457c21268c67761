/*
 * Builds the absolute URL of each server endpoint by appending a fixed path to BASE_URL, returning
 * a new string on every call. The only method that takes input is scoreMonth. The base is read
 * once, when the class loads, from the JVM system property volunteer.server and falls back to the
 * built-in host, so changing the property later has no effect. Paths that end in '?' are meant to
 * have a query string appended by the caller; the other paths are used as they are or as a prefix.
 */
package com.torreren.volunteer.utils;

public class API {

    /**
     * Resolved at class initialisation; the default applies only when the property is not set at
     * all.
     */
    public static final String BASE_URL = System.getProperty("volunteer.server", "https://www.volunteer-service.example");

    /**
     * The trailing '?' lets callers append parameters directly, e.g. PostLogin() + "a=1" gives
     * BASE_URL/api/login?a=1.
     */
    public static String PostLogin() {
        return BASE_URL + "/api/login?";
    }

    public static String GetIndexState() {
        return BASE_URL + "/api/person/info?";
    }

    public static String PostSendSmsCode() {
        return BASE_URL + "/api/validate_code?";
    }

    public static String Register() {
        return BASE_URL + "/api/register?";
    }

    /**
     * There is no trailing '?' here, so a caller that adds query parameters has to supply the
     * separator itself.
     */
    public static String CheckPid() {
        return BASE_URL + "/api/person/checkPID";
    }

    public static String CheckMobile() {
        return BASE_URL + "/api/person/checkMobile";
    }

    /**
     * The _v2 and v1 segments used by several paths are part of the server route; the method names
     * do not reflect them.
     */
    public static String GetUploadData() {
        return BASE_URL + "/api/report/my_v2?";
    }

    public static String GetUploadDataTraining() {
        return BASE_URL + "/api/report/training?";
    }

    public static String GetUploadDetail() {
        return BASE_URL + "/api/report/event";
    }

    public static String Notification() {
        return BASE_URL + "/api/notification/my?";
    }

    public static String UpdateInfos() {
        return BASE_URL + "/api/update/infos_v2?";
    }

    public static String SetNewPwd() {
        return BASE_URL + "/api/person/password";
    }

    public static String ModifyPersonalInfo() {
        return BASE_URL + "/api/person/modifyInfo";
    }

    public static String RedMessage() {
        return BASE_URL + "/api/notification/Info?";
    }

    public static String CheckedPwd() {
        return BASE_URL + "/api/person/checkpwd";
    }

    public static String UnRead() {
        return BASE_URL + "/api/notification/unread?";
    }

    public static String GetAliToken() {
        return BASE_URL + "/api/getAliToken?";
    }

    public static String ModifyPhoneNum() {
        return BASE_URL + "/api/person/phone";
    }

    public static String postPhoto() {
        return BASE_URL + "/api/person/photo";
    }


    public static String LogOut() {
        return BASE_URL + "/api/logout?";
    }

    public static String Volunteer() {
        return BASE_URL + "/api/apply?";
    }

    public static String ForUpload() {
        return BASE_URL + "/api/report";
    }


    /**
     * The path asks for getVersion2 even though the method is named getVersion.
     */
    public static String getVersion() {
        return BASE_URL + "/api/getVersion2?";
    }

    public static String isEnableRegister() {
        return BASE_URL + "/api/v1/enlist/available?";
    }

    public static String CheckIn() {
        return BASE_URL + "/api/checkin?";
    }

    public static String uploadLocation() {
        return BASE_URL + "/api/location";
    }

    public static String BindInfo() {
        return BASE_URL + "/api/v1/person/modifyBindInfo";
    }

    public static String getCoupon() {
        return BASE_URL + "/api/v1/coupon/list?";
    }

    public static String uploadQrResult() {
        return BASE_URL + "/api/qrCode";
    }

    public static String logToServer() {
        return BASE_URL + "/api/logToServer?";
    }

    public static String getOrders() {
        return BASE_URL + "/api/v1/coupon/orders?";
    }

    public static String getBanner() {
        return BASE_URL + "/api/v1/banner?";
    }

    public static String getCouponHistory() {
        return BASE_URL + "/api/coupon/history?";
    }

    /**
     * Endpoints under /volTask use .do paths on the same host instead of the /api prefix.
     */
    public static String emergencyUpload() {
        return BASE_URL + "/volTask/taskReport.do";
    }

    public static String getAllTask() {
        return BASE_URL + "/volTask/allTask.do";
    }

    public static String getMyTaskList() {
        return BASE_URL + "/volTask/myTask.do";
    }

    public static String getTaskDetail() {
        return BASE_URL + "/volTask/showDetail.do";
    }

    public static String taskCheck() {
        return BASE_URL + "/volTask/myTask/check.do";
    }

    public static String joinTask() {
        return BASE_URL + "/volTask/enroll.do";
    }

    public static String taskCancel() {
        return BASE_URL + "/volTask/cancelTask.do";
    }

    public static String myTaskDetail() {
        return BASE_URL + "/volTask/myTask/detail.do";
    }

    public static String getTaskCancelCount() {
        return BASE_URL + "/volTask/cancelTaskCount.do";
    }

    public static String monthScoreCurrent() {
        return BASE_URL + "/api/score/current?";
    }

    public static String monthScore() {
        // Ends in '/' so that the caller appends one more path segment, e.g. "5" gives
        // BASE_URL/api/score/5.
        return BASE_URL + "/api/score/";
    }

    public static String cancelAccount() {
        return BASE_URL + "/api/avoid";
    }

    public static String GetLesson() {
        return BASE_URL + "/api/lesson/my?";
    }

    public static String GetLessonDetails() {
        // Also ends in '/', so the caller appends an identifier as the last segment.
        return BASE_URL + "/api/lesson/";
    }

    public static String UploadLessonViewed() {
        return BASE_URL + "/api/lessonView?";
    }

    public static String getBind() {
        return BASE_URL + "/api/v1/ruubypay/bind?";
    }

    public static String Suggestion() {
        return BASE_URL + "/api/suggestion";
    }

    /**
     * Sits directly under /score rather than /api, and shares that prefix with scoreMonth and the
     * two list methods below.
     */
    public static String scoreTotal() {
        return BASE_URL + "/score/total";
    }

    public static String getPersonStatus() {
        return BASE_URL + "/api/person/status?";
    }

    /**
     * The only parameterised method: s is appended as-is without encoding, e.g. s = "5" gives
     * BASE_URL/score/month/5, and a null s gives the text "null".
     */
    public static String scoreMonth(String s) {
        return BASE_URL + "/score/month/" + s;
    }

    public static String weekReport(){
        return BASE_URL + "/weekreport/show";
    }

    public static String scoreMonthList(){ return BASE_URL + "/score/monthScoreList";}

    public static String scoreHistoryMonth(){ return BASE_URL + "/score/monthList";}

    /**
     * Also a /volTask .do route, like the task endpoints above.
     */
    public static String getSquadron(){
        return BASE_URL + "/volTask/mySquadron.do";
    }

    public static String ChangStation(){
        return BASE_URL + "/api/person/modify_station?";
    }
}
