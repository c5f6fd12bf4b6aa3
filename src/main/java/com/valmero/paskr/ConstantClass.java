/*
 * Holds the app's shared state as public static fields: server endpoints, saved-setting key names,
 * and mutable values, lists and multimaps for daily logs, time cards, punch lists and RFIs. No
 * field is final, so any class can read or reassign any of them, and there is one copy per loaded
 * class. The endpoint strings are built once, during class initialization, by joining server_url
 * with a fixed path. The lists and maps start empty, and most strings start empty or as "0". The
 * class has no methods, so it never checks, clears or resets what other code stores here.
 */
package com.valmero.paskr;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but every member is
 * static, so an instance would hold no state of its own.
 */
public class ConstantClass {

	public static int compressionAmount = 35;

	// Rfi Costcodes
	public static int rfiVersion = 1;
	/**
	 * Both org.json arrays start empty and are created once with the class; their contents stay
	 * until some code replaces or empties them.
	 */
	public static org.json.JSONArray arrayRfiCostCodes = new org.json.JSONArray();
	public static org.json.JSONArray arrayDrawers = new org.json.JSONArray();

	// DailyLogs

	public static int dailyLogVersion = 1;
	/**
	 * A HashMap keeps no key order, so iterating it need not follow insertion order; putting a
	 * repeated key replaces the earlier value, and get on an absent key returns null.
	 */
	public static java.util.HashMap<String, String> hashSiteConditions = new java.util.HashMap<>();
	/**
	 * These three start as empty strings, not null, so string calls on them work before any
	 * assignment.
	 */
	public static String dailyLogID = "";
	public static String dailyLogBidID = "";
	public static String dailyLogDate = "";

	/**
	 * Each typed list starts empty. ArrayList is not synchronized, so code touching these from
	 * more than one thread must do its own locking.
	 */
	public static java.util.ArrayList<Equipment> arraySavedEquipment = new java.util.ArrayList<>();
	public static java.util.ArrayList<Employee> arraySavedEmployees = new java.util.ArrayList<>();
	public static java.util.ArrayList<Contractor> arraySavedContractors = new java.util.ArrayList<>();
	public static java.util.ArrayList<Others> arraySavedOthers = new java.util.ArrayList<>();

	/**
	 * The server's scheme and host, from the system property "paskr.server" when it is set. Every
	 * URL the app calls is this plus its path.
	 */
	public static String server_url = System.getProperty("paskr.server", "https://pm.site-host.example");

	/**
	 * Like every URL field below, this is fixed when the class initializes, using server_url's
	 * value at that moment; reassigning server_url afterwards leaves it unchanged. Java rejects a
	 * static initializer that names a later field by its simple name, so server_url has to stay
	 * declared above these.
	 */
	public static String urlContactSearchV2 = server_url + "/mobile/api/contactsearch/";

	// API CALL
	public static String Status_name = "";
	/**
	 * Each endpoint ends with a slash, so code that appends a query or id joins it after the
	 * folder.
	 */
	public static String login_url_path = server_url + "/mobile/api/login/";
	public static String forget_url_path = server_url + "/mobile/api/forgot/";
	public static String url_dailylogjobtypes = server_url + "/mobile/api/dailylogjobtypes/";
	public static String url_dailylogemployeecostcodes = server_url + "/mobile/api/dailyloggetlcodes/";
	public static String scheduleget_url = server_url + "/mobile/api/dailylogschedules/";

	// Daily Logs API
	public static String firstnamesearch_url = server_url + "/mobile/api/firstnamesearch/";
	public static String companysearch_url = server_url + "/mobile/api/companysearch/";
	public static String companyContact_url = server_url + "/mobile/api/contactbycompid/";
	public static String tradeName_url = server_url + "/mobile/api/tradesbytradename/";
	public static String tradeCompany_url = server_url + "/mobile/api/companiesbytrade/";
	public static String ProjectStsus_url = server_url + "/mobile/api/statuses/";
	public static String ProjectName_url = server_url + "/mobile/api/projectsbystatus/";
	public static String ProjectContact_url = server_url + "/mobile/api/contactsbyproject/";
	public static String DailyLogMonth_url = server_url + "/mobile/api/dailylogsbyjob/";
	public static String DailyLogAllData_url = server_url + "/mobile/api/dailylogget/";
	public static String DailyLogAFourTemperature_url = server_url + "/mobile/api/dailyloggetweather/";
	public static String DailyLogEmpoyee_url = server_url + "/mobile/api/dailylogtimecardemps/";
	public static String DailyLogSubcontractotAddmore_url = server_url + "/mobile/api/dailylogsubs/";
	/**
	 * Unlike its neighbours this path has no trailing slash, so anything appended to it joins onto
	 * the last segment directly.
	 */
	public static String DailyLogGetPhoto_url = server_url + "/mobile/api/dailylogphotoget";
	public static String DailyLogADDPhoto_url = server_url + "/mobile/api/dailylogphotopost/";
	public static String DailyLogGetEditUpdate_url = server_url + "/mobile/api/dailylogupdate/";

	// Timecard Api
	public static String TimeCardGetAll_url = server_url + "/mobile/api/timecardget/";
	public static String TimeCardGetCostCard_url = server_url + "/mobile/api/timecardcodes/";
	public static String TimeCardUpdateCostCard_url = server_url + "/mobile/api/timecardupdate/";

	// PunchList API
	public static String PunnchListAllData_url = server_url + "/mobile/api/punchlist/";

	// RFI API
	public static String RFIAllData_url = server_url + "/mobile/api/rfilist/";
	public static String RFISubmitTo_url = server_url + "/mobile/api/rfisubmitto/";
	public static String RFISpecification_url = server_url + "/mobile/api/rfispecs/";
	public static String RFIDrawing_url = server_url + "/mobile/api/rfidrawings/";
	public static String RFIGetPhoto_url = server_url + "/mobile/api/rfiphotoget/";
	public static String RFIView_url = server_url + "/mobile/api/rfiview/";
	public static String RFIForward_url = server_url + "/mobile/api/rfipostforward/";
	public static String RFIAnswer_url = server_url + "/mobile/api/rfipostanswer/";
	public static String RFIPost_Photo_url = server_url + "/mobile/api/rfiphotopost/";
	public static String RFIUpdate_url = server_url + "/mobile/api/rfiaddupdate/";

	// Punchlist Api
	public static String PunchListSubcontractor_url = server_url + "/mobile/api/punchlistselectsub/";
	public static String PunchListView_url = server_url + "/mobile/api/punchlistviewitem/";
	public static String PunchListAddItem_url = server_url + "/mobile/api/punchlistadditem/";
	public static String PunchList_Photo_post_url = server_url + "/mobile/api/punchlistphotopost/index.cfm";
	public static String PunchList_close_url = server_url + "/mobile/api/punchlistclose/";

	// Contact Us Api
	public static String contact_Get_url_path = server_url + "/mobile/api/contactusget/";
	public static String contact_send_url_path = server_url + "/mobile/api/contactussend/";

	// Filling Post Photo
	public static String Filling_Post_Photo_url = server_url + "/mobile/api/photosadd/";

	// Sharedprefrence
	public static String PREF_USERNAME = "username";
	public static String PREF_PASSWORD = "password";
	public static String USER_ID = "userid";
	/**
	 * These keys have package access, so only classes in com.valmero.paskr can use them.
	 */
	static String PREF_LOGINUSERID = "PREF_LOGINUSERID";
	static String PREF_BIDID = "PREF_BIDID";
	static String PREF_RFID = "PREF_RFID";
	static String PREF_TIMECRADSTATAUS = "PREF_TIMECRADSTATAUS";

	// Daily Logs Name
	public static String DAILY_LOGS_PROJECTNAME = "";
	public static String DAILY_LOGS_BIDID = "";
	public static String DAILY_LOGS_WEATHERCONDITION = "";
	public static String DAILY_LOGS_PRECIPITATION = "";
	public static String DAILY_LOGS_SELECT_SITECONDITION = "";
	/**
	 * These four start at "0" rather than empty, so parsing one as a number before any value is
	 * set gives zero instead of a NumberFormatException.
	 */
	public static String DAILY_LOGS_7AM = "0";
	public static String DAILY_LOGS_10AM = "0";
	public static String DAILY_LOGS_2PM = "0";
	public static String DAILY_LOGS_4PM = "0";

	/**
	 * Day, month and year are kept as separate strings; nothing here checks that they form a real
	 * date.
	 */
	public static String DAILY_LOGS_DAY = "";
	public static String DAILY_LOGS_MONTH = "";
	public static String DAILY_LOGS_YEAR = "";
	public static String DAILY_LOGS_ID = "";

	public static String DAILY_LOGS_CONSTRUCTOR = "";
	public static String DAILY_LOGS_OTHERS = "";
	public static String DAILY_LOGS_VISITORS = "";
	public static String DAILY_LOGS_EMPLOYEES = "";
	public static String DAILY_LOGS_TIMECARDS = "";

	// Rfi Name
	public static String RFI_PROJECTNAME = "";

	// Editupdate
	// Array list Logs data
	public static java.util.ArrayList<String> dlog_s_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> subcontractor_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> man_hours = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> number_of_people = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> company_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_name = new java.util.ArrayList<>();

	// Contactor Add More
	public static java.util.ArrayList<String> sub_actiontype = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_estimated_date = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_confirmed = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_task_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_item_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_dlog_s_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_date_string = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_progress = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_status_code = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> sub_original_date = new java.util.ArrayList<>();

	public static java.util.ArrayList<String> asub_task_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> asub_number_people = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> asub_man_hours = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> asub_contractor_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> asub_company_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> asub_action = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> asub_confirmed = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> asub_dlog_s_id = new java.util.ArrayList<>();

	// Delay
	// Old Delay
	public static java.util.ArrayList<String> oschedule_item_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> otask_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> ostatus_code = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> oproposed_completion_date = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> oconfirmed = new java.util.ArrayList<>();

	// Current Delay
	public static java.util.ArrayList<String> cschedule_item_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> ctask_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cstatus_code = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cproposed_completion_date = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cbutton_no = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cbutton_yes = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cdatestring = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cmaterial = new java.util.ArrayList<>();

	// Old Delay
	public static java.util.ArrayList<String> odatestring = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> oprogress = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> ooriginaldate = new java.util.ArrayList<>();

	// Visitor

	public static java.util.ArrayList<String> number_of_employees = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> contact_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> company_nameo = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> dlog_o_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> dlog_o_actiontype = new java.util.ArrayList<>();

	public static java.util.ArrayList<String> s_number_of_employees = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> s_contact_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> s_company_nameo = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> s_dlog_o_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> s_dlog_o_actiontype = new java.util.ArrayList<>();
	// Material available
	public static java.util.ArrayList<String> material_on_site = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> material_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> material_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> material_actiontype = new java.util.ArrayList<>();

	// EVENTS/ROOMS WORKED ON

	public static String DAILY_LOGS_EVENTSIZE = "";
	// Employee
	public static java.util.ArrayList<String> emp_name = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> dlog_e_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> employee_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> employee_actiontype = new java.util.ArrayList<>();

	// Vistor
	public static java.util.ArrayList<String> vistor = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> vistor_actiontype = new java.util.ArrayList<>();

	// Photo
	public static java.util.ArrayList<String> bid_id_p = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> daily_log_id_p = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> photo_file_p = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> photo_thedate = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> photo_dphot_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> photo_actiontype = new java.util.ArrayList<>();

	// ************** Time Card Name******************
	public static java.util.ArrayList<String> Time_employee = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> Time_employee_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> Time_employee_id_new = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> Time_employee_ActionType = new java.util.ArrayList<>();
	/**
	 * Starts empty, so a time card with no comment set reads as "".
	 */
	public static String TimeCard_Comment = "";
	public static java.util.ArrayList<String> cost_code_comment = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cost_code = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> daily_hours_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cost_code_hour = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> cost_code_description = new java.util.ArrayList<>();
	/**
	 * Has no initializer, so it is null until assigned; reading its length before then throws a
	 * NullPointerException.
	 */
	public static String[] Arry_cost_code_comment;
	/**
	 * These ten strings have no initializer and are null by default, unlike the other strings
	 * here, which start as "".
	 */
	public static String Get_User_Id, get_bid_id, get_daily_log_id, get_thedate, get_completed_by, get_approved,
			get_approval_date, get_approver_id, get_approver_name, get_submitted_by;

	/**
	 * ArrayListMultimap keeps every value put under a key, duplicates included, in insertion
	 * order; get on an absent key returns an empty collection rather than null, and removing a
	 * key's last value drops the key.
	 */
	public static Multimap<String, String> cost_code_comment_map = ArrayListMultimap.create();
	public static Multimap<String, String> cost_code_map = ArrayListMultimap.create();
	public static Multimap<String, String> daily_hours_id_map = ArrayListMultimap.create();
	public static Multimap<String, String> cost_code_hour_map = ArrayListMultimap.create();
	public static Multimap<String, String> cost_code_description_map = ArrayListMultimap.create();
	public static Multimap<String, String> cost_code_Action_Type = ArrayListMultimap.create();

	// *** PunchList**** //

	public static java.util.ArrayList<String> Pu_open_or_closedarray = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_dailylog_id_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_closed_date_arry = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_description_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_bid_id_arry = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_pl_item_id_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_room_no_id = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_subcontractor_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_subcontractorName_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_subemployee_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_open_date_array = new java.util.ArrayList<>();

	// Add Get Photo
	public static java.util.ArrayList<String> pu_photo_Add_file_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> pu_close_name_array = new java.util.ArrayList<>();
	/**
	 * Same multimap rules as the cost code maps: duplicate values stay, order per key is insertion
	 * order, and an absent key gives an empty collection.
	 */
	public static Multimap<String, String> Pu_Get_Photo_map = ArrayListMultimap.create();
	public static java.util.ArrayList<String> pu_View_Photo_array = new java.util.ArrayList<>();

	// **** RFI ****//

	public static java.util.ArrayList<String> RFI_whocopy_name_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_whocopy_Id_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_Get_name_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_Get_id_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_Get_respond_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_SubmitTo_Id_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_SubmitTo_Name_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_Specification_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_Drawing_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_photo_file_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_photo_View_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_number_gc_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_response_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_information_requested_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_closed_by_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_rfi_x_array = new java.util.ArrayList<>();
	public static java.util.ArrayList<String> RFI_forwarded = new java.util.ArrayList<>();
	/**
	 * A separate list from the RFI and punch list photo lists above, though it also holds photo
	 * entries.
	 */
	public static java.util.ArrayList<String> Filling_Add_photo_array = new java.util.ArrayList<>();

	// PUNCHLIST Photo Drectback
	public static int Directback = 0;

	// Date
	public static String PUNCHLIST_DAY = "";
	public static String PUNCHLIST_MONTH = "";
	public static String PUNCHLIST_YEAR = "";

	// Due Date
	public static String PUNCHLIST_DUE_DAY = "";
	public static String PUNCHLIST_DUE_MONTH = "";
	public static String PUNCHLIST_DUE_YEAR = "";

}
