/*
 * Stores and clears app data through one shared PrefsStore that is bound to the preferences file
 * named by PREFS_FILE_NAME. initPrefs binds that store to a Context. The typed get and put methods
 * delegate to it and return fixed fallbacks when the store reference is null. The clear methods
 * reset groups of login, hospital and department entries, and the suffix methods keep per-suffix
 * copies of a value, with suffix "0" as the shared fallback. The remaining fields are entry names:
 * the string value, not the Java name, identifies the stored entry, so two constants with the same
 * value address one entry.
 */
package com.drarodor.cloud2.prefs;

import android.content.Context;

import com.drarodor.cloud2.common.TextChecks;

/**
 * App存储数据SharedPreference管理类
 */
public class AppPrefs {

	/**
	 * Holds more entry names, reached as AppPrefs.ExtraKeys.NAME; the class has no state, and its
	 * names only take effect when passed to the outer accessors.
	 */
	public static class ExtraKeys {
		public static final String SHOW_REGISTER_BTN_KEY = "isShowRegisterBtn";
		public static final String ACTIVITY_TITLE_KEY = "activityTitle";
		public static final String IS_FROM_INTELLIGENT_TRIAGE_KEY = "isFromIntelligentTriage";
		public static final String PHYSICAL_EXAM_REPORT_ID_KEY = "physicalExamReportId";
		public static final String ACTIVITY_NEXT_TITLE_KEY = "activityNextTitle";
		public static final String SATISFACTION_QUESTIONNAIRES_TYPE_KEY = "satisfactionQuestionnairesType";
		public static final String FORM_WHERE_KEY = "formWhere";
		public static final String PAYMENT_ARREARS_BILL_ID_KEY = "paymentArrearsBillId";

		public static final String VISIT_CARD_BEAN_KEY = "visitCardBean";
		public static final String VISIT_CARD_NUM_KEY = "visitCardNum";
		public static final String VISIT_CARD_TYPE_KEY = "visitCardType";
		public static final String HELP_BEAN_KEY = "helpBean";
		public static final String IS_VISIT_CARD_SELF_FLAG_KEY = "isVisitCardSelfFlag";

		public static final String CHOOSE_CARD_TYPE_KEY = "chooseCardType";

		public static final String HOSPITALIZATION_BILL_CARD_TYPE_KEY = "hospitalizationBillCardType";
		public static final String HOSPITALIZATION_BILL_CARD_NUM_KEY = "hospitalizationBillCardNum";

		/**
		 * Each code-image setting, including width and height, has its own entry, so one can be
		 * rewritten without touching the others.
		 */
		public static final String CODE_IMAGE_SOURCE_KEY = "codeImageSource";
		public static final String CODE_IMAGE_TYPE_KEY = "codeImageType";
		public static final String EXAM_SETTLEMENT_ITEM_DETAIL_KEY = "examSettlementItemDetail";
		public static final String PAY_WEB_TYPE_KEY = "payWebType";
		public static final String CODE_IMAGE_EXPAND_KEY = "codeImageExpand";
		public static final String CODE_IMAGE_WIDTH_KEY = "codeImageWidth";
		public static final String CODE_IMAGE_HEIGHT_KEY = "codeImageHeight";

		public static final String VISIT_CENTER_LIST_TYPE_KEY = "visitCenterListType";
	}

	/**
	 * Resets the logged-in user's entries, from identity fields to the settlement, area-report and
	 * hospitalization-bill hospital choices. TOKEN_KEY and PASSWORD_KEY are not in this list, so
	 * their stored values remain after the call. Nothing happens when the store reference is null.
	 */
	public static void clearLoginInfo() {
		if (prefsStore != null) {
			prefsStore.putString(IS_LOGIN_KEY, null);
			// 自动登录标志
			prefsStore.putString(AUTO_LOGIN_KEY, null);
			// hasLoginToken also reads the EMPTY_N entry, so clearing it here changes one of that
			// check's two inputs.
			prefsStore.putString(EMPTY_N, null);
			// HERENKEY is the one entry in this method reset to an empty string instead of null.
			prefsStore.putString(HERENKEY, "");
			prefsStore.putString(ID_CARD_KEY, null);
			// 真实姓名
			prefsStore.putString(NAME_KEY, null);
			// 账户类型
			prefsStore.putString(USER_AUTH_FLAG_KEY, null);
			// The settlement, area-report and hospitalization-bill hospital entries are cleared
			// together with the user here, not in clearHospitalInfo.
			prefsStore.putString(SETTLEMENT_HOS_ID_KEY, null);
			prefsStore.putString(SETTLEMENT_HOS_NAME_KEY, null);
			prefsStore.putString(AREA_REPORT_HOS_ID_KEY, null);
			prefsStore.putString(AREA_REPORT_HOS_NAME_KEY, null);
			prefsStore.putString(AREA_REPORT_HOS_ALIAS_NAME_KEY, null);
			prefsStore.putString(HOSPITALIZATION_BILL_HOS_ID_KEY, null);
			prefsStore.putString(HOSPITALIZATION_BILL_HOS_NAME_KEY, null);
			prefsStore.putString(HOSPITALIZATION_BILL_HOS_ALIAS_NAME_KEY, null);

		}
	}
	
	/**
	 * Resets the selected hospital's entries together with area, department and category. Because
	 * the department id and category are included, this already covers everything
	 * clearDepartmentInfo clears.
	 */
	public static void clearHospitalInfo(){
		 if (prefsStore != null) {
			prefsStore.putString(EMPTY_E, null);
			prefsStore.putString(EMPTY_F, null);
			prefsStore.putString(HOS_ALIAS_NAME_KEY, null);
			// This literal equals DEPT_ID_KEY's value; changing that constant's value alone would
			// leave this line clearing the old entry.
			prefsStore.putString("deptid", null);
			prefsStore.putString(DEPART_NAME_KEY, null);
			prefsStore.putString(AREA_CODE_KEY, null);
			prefsStore.putString(AREA_NAME_KEY, null);
			prefsStore.putString(CATEGORY_KEY, null);
			
		 }
	}

	/**
	 * Clears only the department id and category, leaving the hospital, area and DEPART_NAME_KEY
	 * entries in place.
	 */
	public static void clearDepartmentInfo() {
		if (prefsStore != null) {
			// 科室ID
			prefsStore.putString("deptid", null);
			prefsStore.putString(CATEGORY_KEY, null);
		}
	}

	/**
	 * With no store the result is false whatever defValue is, so getBoolean(k, true) then yields
	 * false; getInt and getLong fall back to 0 in the same way.
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		if (prefsStore != null) {
			return prefsStore.getBoolean(key, defValue);
		}
		return false;
	}

	/**
	 * Returns PrefsStore's own result, or false when there is no store to write to; the other put
	 * methods follow the same pattern.
	 */
	public static boolean putBoolean(String key, boolean value) {
		if (prefsStore != null) {
			return prefsStore.putBoolean(key, value);
		}
		return false;
	}

	public static int getInt(String key, int defValue) {
		if (prefsStore != null) {
			return prefsStore.getInt(key, defValue);
		}
		return 0;
	}

	public static boolean putInt(String key, int value) {
		if (prefsStore != null) {
			return prefsStore.putInt(key, value);
		}
		return false;
	}

	public static long getLong(String key, long defValue) {
		if (prefsStore != null) {
			return prefsStore.getLong(key, defValue);
		}
		return 0;
	}

	public static boolean putLong(String key, long value) {
		if (prefsStore != null) {
			return prefsStore.putLong(key, value);
		}
		return false;
	}

	/**
	 * With no store this returns null even for a non-null default, so getString(k, "none") can
	 * still give null.
	 */
	public static String getString(String key, String defValue) {
		if (prefsStore != null) {
			return prefsStore.getString(key, defValue);
		}
		return null;
	}

	/**
	 * The clear methods send null values through calls like this one; what a null does to the
	 * entry is decided by PrefsStore.
	 */
	public static boolean putString(String key, String value) {
		if (prefsStore != null) {
			return prefsStore.putString(key, value);
		}
		return false;
	}

	/**
	 * 存储带后缀的key数据，后缀为空时使用"0"
	 * 
	 * @param key
	 * @param suffix
	 * @param value
	 * @return
	 */
	public static boolean putStringWithSuffix(String key, String suffix,
			String value) {
		// The suffix becomes "0" when TextChecks.isEmpty accepts it, so key "areaCode" with a
		// missing suffix writes "areaCode0", the entry getStringWithSuffix falls back to.
		if (TextChecks.isEmpty(suffix)) {
			suffix = "0";
		}
		if (prefsStore != null) {
			// Key and suffix are joined without a separator, so key "a1" with suffix "2" and key
			// "a" with suffix "12" both address "a12".
			return prefsStore.putString(key + suffix, value);
		}
		return false;
	}

	/**
	 * 通过带后缀的key获取数据，没有值时退回到后缀"0"的key
	 * 
	 * @param key
	 * @param suffix
	 * @param defValue
	 * @return
	 */
	public static String getStringWithSuffix(String key, String suffix,
			String defValue) {
		if (TextChecks.isEmpty(suffix)) {
			suffix = "0";
		}
		if (prefsStore != null) {
			// Reading with a null default lets a missing entry be told apart from a stored one; a
			// stored empty string is returned as it is.
			String string = prefsStore.getString(key + suffix, null);
			if (string == null) {
				// For key "k" and suffix "7" the lookups are "k7", then "k0", then defValue. With
				// suffix "0" a second lookup would repeat the first, so defValue is returned
				// directly.
				if (!suffix.equals("0")) {
					return prefsStore.getString(key + "0", defValue);
				} else {
					return defValue;
				}
			} else {
				return string;
			}
		}
		// As in getString, a null store yields null, not defValue.
		return null;
	}

	/**
	 * token等登录凭据是否都已存储
	 */
	public static boolean hasLoginToken() {
		// Requires both the TOKEN_KEY entry and the EMPTY_N entry to pass TextChecks.isNotEmpty;
		// with no store, both reads give null.
		return TextChecks.isNotEmpty(getString(TOKEN_KEY, null)) && TextChecks.isNotEmpty(getString(EMPTY_N, null));
	}

	/**
	 * App存储数据单例获取
	 * */
	private static PrefsStore prefsStore = new PrefsStore();

	/**
	 * 初始化
	 */
	public static void initPrefs(Context mContext) {
		// Binds the shared store to PREFS_FILE_NAME with the given Context, so every key below
		// lives in that one file.
		prefsStore.init(mContext, PREFS_FILE_NAME);

	}

	/**
	 * 修改密码提示语
	 */
	public static final String PASSWORD_FORGET_KEY = "password_forget";

	/**
	 * 配置缓存时间
	 */
	public static final String CONFIG_CACHE_TIME_KEY = "configCacheTime";

	/** 存到sharepreference里的Key , 需要全局统一 **************************/
	public static final String PREFS_FILE_NAME = "saveDataGrobal"; // prefStore文件名
																	// ,
																	// 本类对应prefs文件
	public static final String EMPTY_V = "";
	public static final String EMPTY_W = "";
	/**
	 * The string values identify stored entries. Renaming a constant changes nothing saved, while
	 * changing a value leaves data saved earlier under the old name unread.
	 */
	public static final String IS_HTTPS_KEY = "isHttps";
	public static final String APP_NAME_KEY = "app_name";
	public static final String APK_NAME_KEY = "apk_name";
	// 登录信息
	public static final String PASSWORD_KEY = "password"; // 登陆密码
	/**
	 * Holds the hospital's full name as its own entry, separate from HOS_ALIAS_NAME_KEY.
	 */
	public static final String HOSPITAL_FULL_NAME_KEY = "hospital_full_name"; // 医院全名
	public static final String AUTO_LOGIN_KEY = "autologin"; // 自动登陆
	/**
	 * Same value as PASSWORD_KEY, so both names read and write one entry; buildSignedLoginPayload
	 * reads it through PASSWORD_KEY.
	 */
	public static final String PASSWORD_LOGIN_KEY = "password"; // 密码登陆
	public static final String USER_CODE_KEY = "usercode"; // 用户登陆名
	public static final String IS_FIRST_KEY = "isFirst"; // 是否第一次登陆
	/**
	 * The entry clearLoginInfo resets to an empty string rather than null.
	 */
	public static final String HERENKEY = "herenId";
	/**
	 * Read by CryptoUtils.buildSignedLoginPayload for the idCard field and reset to null by
	 * clearLoginInfo.
	 */
	public static final String ID_CARD_KEY = "idcard";
	public static final String NAME_KEY = "name"; // 姓名
	public static final String PATIENT_ID_KEY = "patientId"; // 就诊id
	public static final String EMPTY_AT = "";
	public static final String IS_LOGIN_KEY = "isLogin"; // 登陆状态，退出登录存null
	public static final String IS_FIRST_LOGIN_KEY = "isFirstLogin"; // 是否第一次登录
	/**
	 * One of the two entries hasLoginToken requires; clearLoginInfo leaves it untouched.
	 */
	public static final String TOKEN_KEY = "token";
	public static final String EMPTY_N = "";
	/**
	 * Reset to null by clearLoginInfo with the other user entries.
	 */
	public static final String USER_AUTH_FLAG_KEY = "userAuthFlag";
	public static final String PHONE_NUMBER_KEY = "phoneNumber";
	public static final String XY3_IN_HOS_ID_KEY = "xy3_inhosid";
	public static final String ISFIRST_REFRESH_CALL_NUM_KEY = "ISFIRST_REFRESH_CALL_NUM";
	public static final String DISPLAY_WIDTH_KEY = "displayWidth";
	public static final String DISPLAY_HEIGHT_KEY = "displayHeight";

	/**
	 * These three area-report entries are reset by clearLoginInfo, not by clearHospitalInfo.
	 */
	public static final String AREA_REPORT_HOS_ID_KEY = "areaReportHosId"; // 区域内查报告医院id
	public static final String AREA_REPORT_HOS_NAME_KEY = "areaReportHosName"; // 区域内查报告医院name
	public static final String AREA_REPORT_HOS_ALIAS_NAME_KEY = "areaReportHosAliasName"; // 区域内查报告医院别名aliasName

	/**
	 * These three hospitalization-bill entries are likewise reset only by clearLoginInfo.
	 */
	public static final String HOSPITALIZATION_BILL_HOS_ID_KEY = "hospitalizationBillHosId"; // 住院病人医院id
	public static final String HOSPITALIZATION_BILL_HOS_NAME_KEY = "hospitalizationBillHosName"; // 住院病人医院name
	public static final String HOSPITALIZATION_BILL_HOS_ALIAS_NAME_KEY = "hospitalizationBillHosAliasName"; // 住院病人医院别名

	public static final String SEARCH_PHYSICAL_EXAM_NAME_TEXT_KEY = "searchPhysicalExaminationNameText";

	/********* 预约挂号 *************************************/
	public static final String SEARCH_EXPECT_NAME_TEXT_KEY = "searchExpectNameText";

	// 区域、医院、科室
	public static final String AREA_CODE_KEY = "areaCode";
	/**
	 * Cleared together with AREA_CODE_KEY by clearHospitalInfo.
	 */
	public static final String AREA_NAME_KEY = "areaName";
	/**
	 * The clear methods use the literal "deptid" instead of this constant; both name the same
	 * entry only while the values match.
	 */
	public static final String DEPT_ID_KEY = "deptid";
	/**
	 * A separate entry from DEPT_ID_KEY, and neither clear method resets it.
	 */
	public static final String HOS_DEPT_ID_KEY = "hosDeptid";
	public static final String DOCTOR_NAME_KEY = "doctorname";
	/**
	 * Reset by clearHospitalInfo only; clearDepartmentInfo keeps it.
	 */
	public static final String DEPART_NAME_KEY = "departName";
	/**
	 * Reset by clearHospitalInfo with the other hospital fields.
	 */
	public static final String HOS_ALIAS_NAME_KEY = "hosAliasName";
	public static final String RES_TIME_KEY = "resTime";
	public static final String RES_NUMBER_KEY = "resNumber";
	public static final String NUM_ID_KEY = "numId";
	public static final String EMPTY_E = "";
	public static final String EMPTY_F = "";
	public static final String BANNER_KEY = "banner";
	public static final String TURN_FROM_KEY = "turnFrom";
	public static final String SCHEME_ID_KEY = "schemeId";
	public static final String RES_DATE_KEY = "resDate";
	public static final String RES_TIME_SIGN_KEY = "resTimeSign";
	/**
	 * Reset by both clearHospitalInfo and clearDepartmentInfo; the entry name is the value exactly
	 * as shown.
	 */
	public static final String CATEGORY_KEY = "categor";
	public static final String GOOD_AT_KEY = "goodAt";
	/**
	 * Not reset by either clear method, so it can outlive the CATEGORY_KEY entry.
	 */
	public static final String CATEGORY_NAME_KEY = "categorName";
	public static final String EXTEND_KEY = "extend";
	public static final String IS_SWITCH_ACCOUNT_KEY = "isSwitchAccount";
	public static final String IS_ACCEPT_KEY = "isAccept";
	public static final String EMPTY_AG = "";
	/**
	 * Upper-case values are entry names like any other and must match exactly;
	 * "credit_medical_mode" would be a different entry.
	 */
	public static final String CREDIT_MEDICAL_MODE_KEY = "CREDIT_MEDICAL_MODE";
	public static final String IF_NEED_ENCRYPT_KEY = "IF_NEED_ENCRYPT";

	public static final String PICTURE_KEY = "picture";
	public static final String TITLE_KEY = "title";

	public static final String TYPE_KEY = "type";

	/* 是否要显示区域的标志 */
	public static final String SHOW_AREA_FLAG_KEY = "showAreaFlag";

	/* 当前医院区域码 */
	public static final String CURRENT_AREA_KEY = "currentArea";

	/* cardNum -- 卡号 */
	public static final String CARD_NUMBER_KEY = "cardNumber";

	/* 类型编码 */
	public static final String CODE_1 = "1";
	/**
	 * CODE_1 to CODE_5 hold code values rather than entry names, although they sit among the keys.
	 */
	public static final String CODE_2 = "2";
	public static final String CODE_3 = "3";
	public static final String CODE_4 = "4";
	public static final String CODE_5 = "5";

	public static final String TURN_FLAG_KEY = "turnFlag";

	/* 家人id */
	public static final String RELATIVE_PSN_ID_KEY = "relativepsnId";

	/* 档案号 */
	public static final String DOC_ID_KEY = "docId";

	/**
	 * 用户身份标志
	 */
	public static final String DOC_FLAG_KEY = "docFlag";

	/* 最近一次登录成功的就诊卡号 */
	public static final String LAST_SUCCESS_ID_CARD_KEY = "lastSuccessIdCard";

	/** 选择的账户id **/
	public static final String SELECT_ACCOUNT_ID_KEY = "selectAccountId";

	/* 用户确认信息知情标记 */
	public static final String IS_SURE_INFO_KEY = "isSureInfo";

	/** 设备编号 **/
	public static final String DEVICE_ID_KEY = "deviceId";

	/** 区划编码 **/
	public static final String DIVISION_CODE_KEY = "divisionCode";

	/** 时间戳 **/
	public static final String MODIFY_TIME_KEY = "modifyTime";
	/**
	 * A separate entry from MODIFY_TIME_KEY despite the similar value.
	 */
	public static final String MODIFYTIME_NOW_KEY = "MODIFYTIME_NOW";

	/**
	 * Kept as a String so the leading zeros survive; parsed as an int it would become 0.
	 */
	public static final String CODE_0000 = "0000";

	/** 检查检验报告结果 **/
	public static final String REPORT_LIST_KEY = "reportList";
	public static final String PACS_LIST_KEY = "pacsList";
	public static final String HEALTH_REPORT_LIST_KEY = "healthReportList";
	public static final String HEALTH_PACS_LIST_KEY = "healthPacsList";
	public static final String PACS_INFO_KEY = "pacsInfo";
	public static final String REPORT_LIST_INFO_KEY = "reportListInfo";
	/**
	 * Same value as REPORT_LIST_INFO_KEY, so both constants address one entry.
	 */
	public static final String REPORT_LIST_INFO_KEY_2 = "reportListInfo";
	public static final String CONTRACT_SIGN_LIST_INFO_KEY = "contractSignListInfo";
	public static final String SHIP_LIST_KEY = "shipList";
	public static final String REPORT_INFO_KEY = "reportInfo";
	/** 住院检查检验报告结果 **/
	public static final String CHECK_INSPECT_ID_KEY = "checkInspectid";
	/**
	 * "checklistinfo" and "checklistnewinfo" are distinct entries; only the exact lower-case
	 * values match.
	 */
	public static final String CHECKLIST_INFO_KEY = "checklistinfo";
	public static final String CHECKLIST_NEW_INFO_KEY = "checklistnewinfo";
	public static final String REPORT_AND_NUMBER_HOS_ID_KEY = "reportAndNumberhospitalId";

	/** 状态码 **/
	public static final String CODE_0001 = "0001";
	/**
	 * Status codes stay four-character strings: "0001" read as an int is 1, so compare them as
	 * strings with equals.
	 */
	public static final String CODE_0002 = "0002";
	public static final String CODE_0004 = "0004";
	public static final String CODE_0005 = "0005";
	public static final String CODE_0006 = "0006";
	public static final String CODE_1005 = "1005";
	public static final String CODE_1006 = "1006";
	public static final String CODE_1007 = "1007";
	public static final String CODE_1008 = "1008";
	public static final String CODE_1009 = "1009";
	public static final String CODE_1010 = "1010";
	public static final String CODE_1011 = "1011";
	public static final String CODE_1012 = "1012";
	public static final String CODE_1013 = "1013";
	public static final String CODE_1014 = "1014";
	public static final String CODE_1015 = "1015";
	public static final String CODE_1016 = "1016";
	public static final String CODE_1017 = "1017";
	public static final String CODE_1018 = "1018";
	public static final String CODE_1019 = "1019";
	public static final String CODE_1020 = "1020";
	public static final String CODE_1021 = "1021";
	public static final String CODE_1022 = "1022";
	public static final String CODE_1023 = "1023";
	public static final String CODE_1024 = "1024";
	public static final String CODE_1025 = "1025";
	public static final String CODE_1026 = "1026";
	public static final String CODE_1027 = "1027";
	public static final String CODE_1028 = "1028";
	public static final String CODE_1029 = "1029";
	public static final String CODE_1030 = "1030";

	public static final String CANCEL_TIME_PER_DAY_KEY = "CANCEL_TIME_PER_DAY";// 取消预约时间设置
	/** 升级 **/
	public static final String UPDATE_URL_KEY = "updateUrl";

	/** 超时时间 **/
	public static final String TIMEOUT_KEY = "timeout";
	/**
	 * Kept apart from TIMEOUT_KEY as its own entry.
	 */
	public static final String EXIT_TIME_KEY = "exitTime";

	/** 是否在主界面 **/
	public static final String IS_IN_MAIN_ACTIVITY_KEY = "isInMainActivity";

	public static final String IS_IN_HEALTH_KEY = "isInHealth";

	public static final String EMPTY_AD = "";

	/**
	 * 是否强制升级
	 */
	public static final String IS_FORCE_UPDATE_KEY = "isForceUpdate";

	public static final String EMPTY_AE = "";

	/**
	 * SIGN_KEY and SIGN_TYPE_KEY name two separate entries.
	 */
	public static final String SIGN_KEY = "sign";

	public static final String SIGN_TYPE_KEY = "signtype";

	/**
	 * 医生职称
	 */
	public static final String DOCTOR_TITLE_KEY = "doctorTitle";

	/**
	 * 简易模式 就诊人列表卡号
	 */
	public static final String VISIT_PATIENT_CARD_KEY = "visit_patient_card";
	/**
	 * 简易模式 就诊人列表名字
	 */
	public static final String VISIT_PATIENT_NAME_KEY = "visit_patient_name";
	/**
	 * 简易模式 就诊人列表电话
	 */
	public static final String VISIT_PATIENT_PHONE_KEY = "visit_patient_phone";
	/**
	 * 简易模式 就诊人列表卡号ID
	 */
	public static final String VISIT_PATIENT_CARD_ID_KEY = "visit_patient_card_id";

	/**
	 * 就诊人列表人数
	 */
	public static final String PATIENT_RECORD_SUM_KEY = "patientrecordsum";

	/**
	 * 搜索的科室的字符串
	 */
	public static final String SEARCH_DEPT_TXT_KEY = "search_dept_txt";

	/**
	 * 搜索的医生性别
	 */
	public static final String DOCTOR_SEX_KEY = "doctor_sex";

	/**
	 * 选择的 医院
	 */
	public static final String SEARCH_HOS_TXT_KEY = "search_hos_txt";

	/**
	 * 拨打电话开关的标志
	 */
	public static final String IF_SPEED_DIAL_KEY = "ifSpeedDial";
	public static final String EMPTY_BU = "";

	public static final String EMPTY_BW = "";

	/**
	 * 需要查询挂号支付的信息时 需要的字段
	 */
	/** 就诊卡号 **/
	public static final String SETTLEMENT_VISIT_NO_KEY = "settlementVisitNo";
	/** 预约挂号序号 **/
	public static final String SETTLEMENT_APPOINTMENT_NUMBER_KEY = "settlementAppointmentNumber";
	/** 预约挂号日期 **/
	public static final String SETTLEMENT_RES_DATE_KEY = "settlementResDate";
	/** 订单的流水号 **/
	public static final String SETTLEMENT_TRANSACT_NO_KEY = "settlementTransactNo";
	/**
	 * Of the settlement entries, only SETTLEMENT_HOS_ID_KEY and SETTLEMENT_HOS_NAME_KEY are reset
	 * by clearLoginInfo; the others keep their values after that call.
	 */
	public static final String SETTLEMENT_HOS_PATIENT_ID_KEY = "settlementHosPatientId";
	public static final String SETTLEMENT_HOS_ID_KEY = "settlementHosId";
	public static final String SETTLEMENT_PLAT_ORDER_ID_KEY = "settlementPlatOrderId";
	public static final String SETTLEMENT_PAY_STATE_KEY = "settlementPayState";
	public static final String SETTLEMENT_COST_TYPE_NAME_KEY = "settlementCostTypeName";
	public static final String SETTLEMENT_PAY_SEQ_KEY = "settlementPaySeq";
	public static final String SETTLEMENT_TRADE_TYPE_KEY = "settlementTradeType";
	public static final String SETTLEMENT_HOS_NAME_KEY = "settlementHosName";
	/**
	 * 检查检验详情 二维码遮罩层是否显示
	 */
	public static final String SETTLEMENT_DETAIL_BARCODE_MASK_SHOW_KEY = "settlementDetailBarcodeMaskShow";
	public static final String SETTLEMENT_CLINIC_PAY_TYPE_KEY = "settlementClinicPayType";
	public static final String SETTLEMENT_NAME_KEY = "settlementName";
	/**
	 * A separate entry from ID_CARD_KEY, and clearLoginInfo does not reset it.
	 */
	public static final String SETTLEMENT_ID_CARD_KEY = "settlementIdCard";

	/**
	 * Home模块 布局文件缓存
	 */
	public static final String AUTO_HOME_XML_KEY = "autoHomeXml";

	/**
	 * Home模块 布局文件版本
	 */
	public static final String AUTO_HOME_VERSION_KEY = "autoHomeVersion";

	/**
	 * 预约挂号的展示类型
	 */
	public static final String SCHEME_DISPLAY_TYPE_KEY = "SCHEME_DISPLAY_TYPE";

	/**
	 *  没排班的提示信息
	 */
	public static final String SCHEDULING_IS_NULL_MSG_KEY = "SCHEDULING_IS_NULL_MSG";

	public static final String HOS_MUST_CARD_KEY = "HOS_MUST_CARD";

	/**
	 * 配置医院信息开关
	 */
	public static final String IF_HOSPITAL_INFO_KEY = "IF_HOSPITAL_INFO";

	/**
	 * 门诊挂号分时模式
	 */
	public static final String HOS_GH_TIME_SHARING_TYPE_KEY = "HOS_GH_TIME_SHARING_TYPE";

	/**
	 * 当天挂号按钮名称
	 */
	public static final String DAY_PARTING_TODAY_REG_KEY = "DAY_PARTING_TODAY_REG";

	/**
	 *  N日挂号按钮名称
	 */
	public static final String DAY_PARTING_N_REGISTER_KEY = "DAY_PARTING_N_REGISTER";

	/**
	 *  线上挂号按钮名称
	 */
	public static final String DAY_PARTING_REAL_TIME_REG_KEY = "DAY_PARTING_REAL_TIME_REG";


	/**
	 * 预约按钮名称
	 */
	public static final String DAY_PARTING_APPOINTMENT_KEY = "DAY_PARTING_APPIONTMENT";

	/**
	 *  门诊检查结算：判断是否显示就诊号
	 */
	public static final String IF_TREATMENT_NO_KEY = "IF_TREATMENT_NO";

	public static final String TREATMENT_CONTENT_KEY = "TREATMENT_CONTENT";
	public static final String IF_BIND_DEVICE_KEY = "IF_BIND_DEVICE";
	/**
	 * Distinct from HOS_RESERVATION_TYPE_3_KEY further down, which names another entry.
	 */
	public static final String HOS_RESERVATION_TYPE_KEY = "HOS_RESERVATION_TYPE";
	public static final String HRREN_PAYFOR_URL_KEY = "HRREN_PAYFOR_URL";
	public static final String IF_COLLECT_KEY = "IF_COLLECT";
	public static final String IF_LEAVE_COMMENTS_OPEN_KEY = "IF_LEAVE_COMMENTS_OPEN";
	public static final String IF_SATISFACTORIFY_ASSESS_OPEN_KEY = "IF_SATISFACTORIFY_ASSESS_OPEN";
	public static final String EMPTY_CH = "";
	public static final String IF_SHOW_INVITATION_KEY = "IF_SHOW_INVITATION";
	public static final String DOC_INTRO_URL_KEY = "DOC_INTRO_URL";
	/**
	 * The value is spelled differently from the constant name; the saved entry uses the value, so
	 * it must stay as written to reach existing data.
	 */
	public static final String COMPANY_PHONE_KEY = "CONPANY_PHONE";
	public static final String HOSPITAL_PHONE_KEY = "HOSPITAL_PHONE";
	public static final String CLINIC_TRAIN_URL_KEY = "CLINIC_TRAIN_URL";
	public static final String NEWS_CENTER_URL_KEY = "NEWS_CENTER_URL";
	public static final String HOS_CARD_IDCARD_SHOW_KEY = "HOS_CARD_IDCARD_SHOW";
	public static final String HOS_CARD_CHECKNUM_SHOW_KEY = "HOS_CARD_CHECKNUM_SHOW";
	public static final String HOS_CARD_TITLE_TIPS_KEY = "HOS_CARD_TITLE_TIPS";
	public static final String HOS_CARD_CARD_SHOW_KEY = "HOS_CARD_CARD_SHOW";
	public static final String HOS_CARD_DATE_SHOW_KEY = "HOS_CARD_DATE_SHOW";
	public static final String HOS_CARD_NAME_EDIT_KEY = "HOS_CARD_NAME_EDIT";
	public static final String HOS_CARD_IDCARD_EDIT_KEY = "HOS_CARD_IDCARD_EDIT";
	public static final String HOS_CARD_TIPS_SHOW_KEY = "HOS_CARD_TIPS_SHOW";
	public static final String HOS_CARD_DAYS_NUM_KEY = "HOS_CARD_DAYS_NUM";
	public static final String IF_SHOW_GH_NUMBER_KEY = "IF_SHOW_GH_NUMBER";
	public static final String IF_SHOW_QUEUING_KEY = "IF_SHOW_QUEUING";
	public static final String QUEUE_TYPE_KEY = "QUEUE_TYPE";


	/*
	*	挂单支付时选择显示交易编号还是就诊卡号
	*/
	public static final String FOLLOW_UP_IF_SHOW_TRANSACT_NO_KEY = "FOLLOW_UP_IF_SHOW_TRANSACTNO";

	// 消息推送开关
	public static final String IF_MESSAGE_PUSH_OPEN_KEY = "IF_MESSAGE_PUSH_OPEN";

	// 门诊检查取消预约开关
	public static final String IF_SHOW_CLINIC_CANCEL_KEY = "IF_SHOW_CLINIC_CANCEL";

	public static final String IF_OPEN_HEALTH_KEY = "IF_OPEN_HEALTH";

	/**
	 * 订单有效时间
	 */
	public static final String ORDER_VALID_TIME_KEY = "ORDER_VALID_TIME";

	public static final String IF_SHOW_RELATED_KEY = "IF_SHOW_RELATED";

	public static final String EMPTY_DG = "";

	/**
	 * 检查，检验结果的条形码类型
	 */
	public static final String BARCODE_TYPE_KEY = "BARCODE_TYPE";


	/**
	 * 门诊条码展示类型
	 */
	public static final String ALL_CLINIC_BARCODE_TYPE_KEY = "ALL_CLINIC_BARCODE_TYPE";

	/**
	 * 预约信息提醒类型
	 */
	public static final String MEDICAL_REMINDER_TYPE_KEY = "MEDICAL_REMINDER_TYPE";

	public static final String CLINIC_BARCODE_TYPE_KEY = "CLINIC_BARCODE_TYPE";

	/**
	 * 首次进入二维码页面提醒
	 */
	public static final String FIRST_CLINIC_BARCODE_TIP_KEY = "FIRST_CLINIC_BARCODE_TIP";

	public static final String IF_HISTORY_PAYMENT_SHOW_KEY = "IF_HISTORY_PAYMENT_SHOW";

	/**
	 * 挂单支付来源名称
	 */
	public static final String WHERE_FROM_KEY = "whereFrom";

	/**
	 *  线上就诊是否发送短信给患者
	 */
	public static final String IF_MEDICARE_SMS_KEY = "IF_MEDICARE_SMS";

	/**
	 * 线上就诊医院模式
	 */
	public static final String MEDICARE_MODE_KEY = "MEDICARE_MODE";


	public static final String IF_SHOW_DOCTOR_CARD_KEY = "IF_SHOW_DOCTOR_CARD";

	/** 院内导诊分类 */
	public static final String HOSPITAL_GUIDE_TYPE_KEY = "HOSPITAL_GUIDE_TYPE";

	public static final String OUTPATIENT_REPORT_DISTANCE_KEY = "OUTPATIENT_REPORT_DISTANCE";

	/**
	 * 条形码类型(住院)
	 */
	public static final String HOS_CARD_BARCODE_TYPE_KEY = "HOS_CARD_BARCODE_TYPE";

	/**
	 * 门诊检查支付 部分支付标记
	 */
	public static final String IF_CLINIC_PART_PAY_KEY = "IF_CLINIC_PART_PAY";

	/**
	 * 是否显示住院日历
	 */
	public static final String IF_SHOW_INHOSPITAL_CALENDAR_KEY = "IF_SHOW_INHOSPITAL_CALENDAR";

	/**
	 *  是否展示检查检验关联
	 */
	public static final String IF_CHECK_RELATED_REPORT_KEY = "IF_CHECK_RELATED_REPORT";

	/**
	 * 门诊预约内容
	 */
	public static final String RESERVATION_INTER_CONTENT_KEY = "RESERVATION_INTER_CONTENT";

	public static final String CARD_LIMIT_NUM_KEY = "CARD_LIMIT_NUM";
	/**
	 * 是否需要电子卡缴费界面
	 */
	public static final String IF_ELE_CARD_PAY_KEY = "IF_ELE_CARD_PAY";

	/**
	 *门诊检查是否显示问诊界面
	 */
	public static final String IF_SHOW_EXAMING_KEY = "IF_SHOW_EXAMING";

	public static final String HOS_PAYOR_KEY = "HOS_PAYOR";

	public static final String HOS_CHECK_CARD_TYPE_KEY = "HOS_CHECK_CARD_TYPE";

	/**
	 *  报告查询/住院账单查询就诊人卡类型名称
	 */
	public static final String REPORT_CARD_NAME_KEY = "REPORT_CARD_NAME";

	/**
	 * 缴费界面：支付模式展示
	 */
	public static final String PAY_MODE_KEY = "PAY_MODE";

	/**
	 *  要展示在首页的内容
	 */
	public static final String LIST_HOME_PAGE_KEY = "listHomePage";

	public static final String HOSPITAL_TAB_DIS_KEY = "HOSPITAL_TAB_DIS";
	/**
	 * 门诊检查是否默认医保
	 */
	public static final String IF_MEDI_SHOW_KEY = "IF_MEDI_SHOW";
	/**
	 * 门诊检查界面：支付模式展示
	 */
	public static final String CLINIC_MODE_KEY = "CLINIC_MODE";
	public static final String IF_REAL_COST_KEY = "IF_REAL_COST";

	/**
	 * 门诊检查是否显示卡
	 */
	public static final String IF_MEDI_CARD_SHOW_KEY = "IF_MEDI_CARD_SHOW";
	/**
	 * The name and code entries for the in-hospital query are stored separately.
	 */
	public static final String QUERY_INHOSPITAL_ID_NAME_KEY = "QUERY_INHOSPITAL_ID_NAME";
	public static final String QUERY_INHOSPITAL_ID_CODE_KEY = "QUERY_INHOSPITAL_ID_CODE";
	public static final String CLINIC_QR_NOTICE_KEY = "CLINIC_QR_NOTICE";
	// 门诊缴费退单模式配置
	public static final String IF_BACK_ORDER_TYPE_KEY = "IF_BACK_ORDER_TYPE";
	public static final String REGISTER_AMOUNT_DISP_CONTENT_KEY = "REGISTER_AMOUNT_DISP_CONTENT";
	// 需要支付的订单
	public static final String NEED_TO_PAY_ORDERS_KEY = "NEED_TO_PAY_ORDERS";

	public static final String IF_ONLINE_BACK_KEY = "IF_ONLINE_BACK";
	public static final String IF_SHOW_CLINIC_AGE_KEY = "IF_SHOW_CLINIC_AGE";

	// 门诊预约日历是否显示全部日期
    public static final String IF_SHOW_CALENDARS_KEY = "IF_SHOW_CALENDARS";

	public static final String BACK_ORDER_DEADLINE_KEY = "BACK_ORDER_DEADLINE";


    /**
     * Separate from HOS_RESERVATION_TYPE_KEY; the trailing "_3" is part of the entry name.
     */
    public static final String HOS_RESERVATION_TYPE_3_KEY = "HOS_RESERVATION_TYPE_3";

	/** 体检中心提示信息
	 */
	public static final String PHYSICAL_NOTICE_KEY = "PHYSICAL_NOTICE";
	/**
	 * A separate entry from PHYSICAL_NOTICE_KEY.
	 */
	public static final String NOTICE_CONTENT_KEY = "NOTICE_CONTENT";

	public static final String FOLLOW_UP_QUESTION_TYPE_KEY = "FOLLOW_UP_QUESTION_TYPE" ;

	/**
	 * A mixed-case value among upper-case configuration names; lookups must use it exactly.
	 */
	public static final String CONN_TIME_KEY = "connTime";

	/**
     * 充值最小限额
     */
    public static final String CHARGE_MIN_LIMIT_MONEY_KEY = "CHARGE_MIN_LIMIT_MONEY";
}
