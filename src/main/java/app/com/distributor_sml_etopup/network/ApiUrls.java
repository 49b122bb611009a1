/*
 * Builds each endpoint URL once, when the class is first initialized, by appending a fixed path to
 * one base URL. Later changes to the etopup.baseUrl property do not affect values already built,
 * so the property must be set before any code touches this class. Constants are grouped by screen,
 * and the mix of camelCase and upper-case names carries no meaning.
 */
package app.com.distributor_sml_etopup.network;

/**
 * Every endpoint the app posts to. The base URL is a setting (system property etopup.baseUrl);
 * each endpoint is the base URL plus its own path.
 */
public class ApiUrls {
    /**
     * System.getProperty returns the built-in loopback default when the property is unset. Paths
     * are appended with no separator, so the value must end in a slash: a base of .../api/ gives
     * .../api/Login, while .../api gives .../apiLogin.
     */
    public static final String BASE_URL = System.getProperty("etopup.baseUrl", "http://127.0.0.1:8080/");

    // Login and password recovery
    public static final String loginUrl = BASE_URL + "Login";
    /**
     * AccountTest makes these two fail, together with loginUrl, to check that log in, send code,
     * resend and submit each close their progress dialog on error.
     */
    public static final String sendCodeUrl = BASE_URL + "SendCode";
    public static final String expireForgotPasswordOtpUrl = BASE_URL + "ExpireForgotPasswordOTP";

    // Home
    public static final String dashboardUrl = BASE_URL + "DashBoard";
    /**
     * Because BASE_URL is not a compile-time constant, none of these strings is inlined into other
     * classes; each read gets the value computed here at class initialization.
     */
    public static final String AVAILABLE_OPERATOR_URL = BASE_URL + "AvailableOperator";
    public static final String checkValidUserUrl = BASE_URL + "CheckValidUser";
    public static final String fundTransferUrl = BASE_URL + "FundTransfer";
    public static final String purchaseWalletUrl = BASE_URL + "PurchaseWallet";

    // Members
    public static final String ADD_MEMBER = BASE_URL + "AddMember";
    public static final String ADD_RETAILER = BASE_URL + "AddRetailer";
    public static final String provincesUrl = BASE_URL + "Province";
    public static final String SUB_DISTRIBUTOR_DROPDOWN = BASE_URL + "SubDistributorDropdown";
    public static final String MEMBER_MANAGER = BASE_URL + "MemberManager";
    public static final String MEMBER_STATUS = BASE_URL + "MemberStatus";
    public static final String UPLINE_DETAILS = BASE_URL + "UplineDetails";
    public static final String UPDATE_USER_RIGHTS = BASE_URL + "UpdateUserRights";

    // Groups and bulk transfer
    public static final String GROUP_LIST_URL = BASE_URL + "GroupList";
    public static final String CREATE_GROUP_URL = BASE_URL + "CreateGroup";
    public static final String GET_MEMBER_LIST_URL = BASE_URL + "GroupMemberList";
    public static final String ADD_REMOVE_MEMBER_URL = BASE_URL + "AddRemoveMember";
    public static final String BULK_TRANSFER_URL = BASE_URL + "BulkTransfer";
    public static final String UPDATED_BALANCE_URL = BASE_URL + "UpdatedBalance";
    public static final String WALLET_BALANCE_URL = BASE_URL + "WalletBalance";

    // Reports
    public static final String transactionReportUrl = BASE_URL + "TransactionReport";
    public static final String walletTransferReportUrl = BASE_URL + "WalletTransferReport";
    public static final String topUpReportUrl = BASE_URL + "TopUpReport";
    public static final String walletReceivedReportUrl = BASE_URL + "WalletReceivedReport";
    public static final String logReportUrl = BASE_URL + "LogReport";
    public static final String walletRequestReportUrl = BASE_URL + "WalletRequestReport";
    public static final String commissionReportUrl = BASE_URL + "CommissionReport";
    public static final String bulkTransferReportUrl = BASE_URL + "BulkTransferReport";
    public static final String reversedTransactionReportUrl = BASE_URL + "ReversedTransactionReport";
    public static final String SUBMIT_DISPUTE_URL = BASE_URL + "SubmitDispute";

    // Profile and settings
    public static final String profileUrl = BASE_URL + "Profile";
    public static final String updateProfileUrl = BASE_URL + "UpdateProfile";
    public static final String mobileDetailsUrl = BASE_URL + "MobileDetails";
    public static final String updatePassword = BASE_URL + "UpdatePassword";
    public static final String resetMpin = BASE_URL + "ResetMpin";
    public static final String otpForMobileUpdate = BASE_URL + "OtpForMobileUpdate";
    public static final String expireMobileUpdate = BASE_URL + "ExpireMobileUpdate";
    public static final String removeAlternateNumber = BASE_URL + "RemoveAlternateNumber";

    // Notifications and wallet requests
    public static final String NOTIFICATION_LIST = BASE_URL + "NotificationList";
    public static final String UPDATE_NOTIFICATIONS = BASE_URL + "UpdateNotifications";
    public static final String requestsUrl = BASE_URL + "Requests";
    public static final String acceptRejectRequestUrl = BASE_URL + "AcceptRejectRequest";

    // Support tickets and chat
    public static final String categoriesUrl = BASE_URL + "SupportCategories";
    public static final String raiseTicketUrl = BASE_URL + "RaiseTicket";
    public static final String ticketsUrl = BASE_URL + "Tickets";
    public static final String CHAT_URL = BASE_URL + "Chat";

    // Commission slabs
    public static final String CREATE_SLAB = BASE_URL + "CreateSlab";
    public static final String GET_COMMISSION_PER_OPERATOR = BASE_URL + "CommissionPerOperator";
    public static final String SLAB_DROPDOWN_URL = BASE_URL + "SlabDropdown";
    public static final String SLAB_DETAILS_URL = BASE_URL + "SlabDetails";
    public static final String UPDATE_SLAB_URL = BASE_URL + "UpdateSlab";
    public static final String GET_DEFAULT_SLAB = BASE_URL + "DefaultSlab";
    public static final String SET_DEFAULT_SLABS = BASE_URL + "SetDefaultSlabs";
    public static final String DIRECT_MEMBERS_URL = BASE_URL + "DirectMembers";
    /**
     * A new endpoint is one more constant of this form, which the caller passes straight to
     * ApiRequest.sendRequest as its url.
     */
    public static final String ASSIGN_SLAB_URL = BASE_URL + "AssignSlab";
}
