/*
 * Declares the Retrofit contract the app uses to reach its own backend and the sign-in, token and
 * user-info endpoints of several accounting services. It covers sign-up and login, integration
 * connect and disconnect, token exchange, receipt upload, listing, search, update and deletion,
 * line items, invites, and batch pushes of bills, expenses and sales invoices. Retrofit builds the
 * implementation at runtime from the annotations, and each method returns a Call that sends
 * nothing until the caller executes or enqueues it. Most paths are companion constants resolved
 * against the Retrofit instance's base URL, while absolute strings bypass that base. The methods
 * share no state, so any order between them is the caller's to keep, such as getting a token
 * before passing it to a user-info method.
 */
package com.calreria.mmcreceipt.apis

import com.calreria.mmcreceipt.model.ActiveInactiveReq
import com.calreria.mmcreceipt.model.AllClass
import com.calreria.mmcreceipt.model.AppConfigResponse
import com.calreria.mmcreceipt.model.AuthorizeWithFreshBooksRequest
import com.calreria.mmcreceipt.model.AuthorizeWithXeroRequest
import com.calreria.mmcreceipt.model.AuthorizeWithZarMoneyRequest
import com.calreria.mmcreceipt.model.BaseResponse
import com.calreria.mmcreceipt.model.ChangeBookModel
import com.calreria.mmcreceipt.model.ChangePasswordRequest
import com.calreria.mmcreceipt.model.CompanyConnectedOnceResponse
import com.calreria.mmcreceipt.model.CreateBillRequest
import com.calreria.mmcreceipt.model.CreateExpenseRequest
import com.calreria.mmcreceipt.model.CreateMultipleExpenseRequest
import com.calreria.mmcreceipt.model.CreateQBOBillRequest
import com.calreria.mmcreceipt.model.CreateQBOExpenseRequest
import com.calreria.mmcreceipt.model.CreateQBOSalesInvoiceRequest
import com.calreria.mmcreceipt.model.CreateReceiptBillModel
import com.calreria.mmcreceipt.model.CreateReceiptModel
import com.calreria.mmcreceipt.model.CreateReckonBillRequest
import com.calreria.mmcreceipt.model.CreateReckonSalesinvoiceRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRequest
import com.calreria.mmcreceipt.model.CreateXeroBillRes
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import com.calreria.mmcreceipt.model.DefaultMMCCategoryResponse
import com.calreria.mmcreceipt.model.FileUploadResponse
import com.calreria.mmcreceipt.model.FreshBookUserDetailByEmailIDIntegrationReq
import com.calreria.mmcreceipt.model.FreshBooksBusinessMembersResponse
import com.calreria.mmcreceipt.model.FreshBooksCategoriesResponse
import com.calreria.mmcreceipt.model.FreshBooksCustomersResponse
import com.calreria.mmcreceipt.model.FreshBooksGenricResponse
import com.calreria.mmcreceipt.model.FreshBooksInvoiceRequest
import com.calreria.mmcreceipt.model.FreshBooksSignupRequestAS
import com.calreria.mmcreceipt.model.FreshBooksTokenRequest
import com.calreria.mmcreceipt.model.FreshBooksTokenResponse
import com.calreria.mmcreceipt.model.FreshBooksUserDetailResponse
import com.calreria.mmcreceipt.model.GetAllBankresponse
import com.calreria.mmcreceipt.model.GetAllCountriesResponse
import com.calreria.mmcreceipt.model.GetAllCurrencyResponse
import com.calreria.mmcreceipt.model.GetAllStatementFormatByBankIdResponse
import com.calreria.mmcreceipt.model.GetCompanyByBusinessId
import com.calreria.mmcreceipt.model.GetCompanyByLoggedInCompanyIdResponse
import com.calreria.mmcreceipt.model.GetCompanyDetailsByEmailIdResponse
import com.calreria.mmcreceipt.model.GetImageUrlsByReceiptIdResponse
import com.calreria.mmcreceipt.model.GetPendingInviteDetailResponse
import com.calreria.mmcreceipt.model.GetUserByCreatedByResponse
import com.calreria.mmcreceipt.model.GetUserByRoleResponse
import com.calreria.mmcreceipt.model.GetUserDetailByEmailIdCompanyIdResponse
import com.calreria.mmcreceipt.model.GetUserDetailByEmailIdResponse
import com.calreria.mmcreceipt.model.InsertMMCQBDConnectionRequest
import com.calreria.mmcreceipt.model.InsertMMCQBDConnectionResponse
import com.calreria.mmcreceipt.model.InsertNewReceiptRequest
import com.calreria.mmcreceipt.model.InsertNewReceiptResponse
import com.calreria.mmcreceipt.model.InsertSuggestionRequest
import com.calreria.mmcreceipt.model.InsertsuggestionResponse
import com.calreria.mmcreceipt.model.IntegrationCommunicationPlatformsResponse
import com.calreria.mmcreceipt.model.InviteMemberRequest
import com.calreria.mmcreceipt.model.InviteclientlistRequest
import com.calreria.mmcreceipt.model.InviteclientrequestResponse
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.LoginRequest
import com.calreria.mmcreceipt.model.ManualInvoiceResponse
import com.calreria.mmcreceipt.model.PartnerPracticeGetPendingInviteResponse
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteDetailRequest
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteRequest
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteResponse
import com.calreria.mmcreceipt.model.PartnerPraticeUpdateInviteRequest
import com.calreria.mmcreceipt.model.PaymentMethodResponse
import com.calreria.mmcreceipt.model.QBOCategoriesResponse
import com.calreria.mmcreceipt.model.QBOCompanyInfoResponse
import com.calreria.mmcreceipt.model.QBOConnectDisConnectRes
import com.calreria.mmcreceipt.model.QBOCustomersResponse
import com.calreria.mmcreceipt.model.QBODesktopCategoriesResponse
import com.calreria.mmcreceipt.model.QBODisDocResponse
import com.calreria.mmcreceipt.model.QBOTaxGroup
import com.calreria.mmcreceipt.model.QBOTokenResponse
import com.calreria.mmcreceipt.model.QBOUserInfoResponse
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.ReckonBooksResponse
import com.calreria.mmcreceipt.model.ReckonCategoriesResponse
import com.calreria.mmcreceipt.model.ReckonClassificationResponse
import com.calreria.mmcreceipt.model.ReckonTaxGroup
import com.calreria.mmcreceipt.model.ReckonUSerTokeninfoResponse
import com.calreria.mmcreceipt.model.RefreshTokenRequest
import com.calreria.mmcreceipt.model.RefreshTokenResponse
import com.calreria.mmcreceipt.model.SaveFreshBooksDetailsRequest
import com.calreria.mmcreceipt.model.SaveUserDetailRequest
import com.calreria.mmcreceipt.model.SignupLoginResponse
import com.calreria.mmcreceipt.model.SignupLoginResponseNew
import com.calreria.mmcreceipt.model.SignupRequest
import com.calreria.mmcreceipt.model.SubscriptionModelResponse
import com.calreria.mmcreceipt.model.TokenIdentityModel
import com.calreria.mmcreceipt.model.TokenIdentityModelRes
import com.calreria.mmcreceipt.model.TrackingCategories
import com.calreria.mmcreceipt.model.UnreadCount
import com.calreria.mmcreceipt.model.UpdateIntegrationDataRequest
import com.calreria.mmcreceipt.model.UpdateIntegrationDataResponse
import com.calreria.mmcreceipt.model.UpdateNoteRequest
import com.calreria.mmcreceipt.model.UpdateReceiptStatusRequest
import com.calreria.mmcreceipt.model.UpdateReceiptStatusResponse
import com.calreria.mmcreceipt.model.UserRoleResponse
import com.calreria.mmcreceipt.model.XeroCategoriesResponse
import com.calreria.mmcreceipt.model.XeroCustomersResponse
import com.calreria.mmcreceipt.model.XeroDisconnectRequest
import com.calreria.mmcreceipt.model.XeroUserInfoResponse
import com.calreria.mmcreceipt.model.XeroUserTokenInfoResponse
import com.calreria.mmcreceipt.model.ZarMoneyBusniessMembersResponse
import com.calreria.mmcreceipt.model.ZarMoneyCategoriesResponse
import com.calreria.mmcreceipt.model.ZarMoneyTokenResponse
import com.calreria.mmcreceipt.model.ZarMoneyUserDetailResponse

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * A Call can run only once, so a retry needs clone() first. A non-2xx reply does not throw: body()
 * is null and the payload sits in errorBody(). Only network or conversion failures reach
 * IOException or onFailure.
 */
interface ApiInterface {

    /**
     * The configured converter serializes the SignupRequest body. SignupLoginResponse is also the
     * reply type of the invite, authorize, client and save-detail calls, so one parsing path
     * serves them all.
     */
    @POST(MMC_SIGNUP_API)
    fun createAccount(@Body body: SignupRequest): Call<SignupLoginResponse>

    /**
     * Posts to the same path with the same types as inviteaccountant, so the two methods send
     * identical requests.
     */
    @POST(MMC_INVITE_MEMBER_API)
    fun inviteMember(@Body body: InviteMemberRequest): Call<SignupLoginResponse>

    /**
     * The reply decodes into the same SignupLoginResponse as a password login, so callers can
     * treat a ZarMoney sign-in like any other login result.
     */
    @POST(MMC_ZARMONEY_AUTHORIZE_API)
    fun authorizeWithZarmoney(@Body body: AuthorizeWithZarMoneyRequest): Call<SignupLoginResponse>

    @POST(MMC_FRESHBOOK_AUTHORIZE_API)
    fun authorizeWithFreshBooks(@Body body: AuthorizeWithFreshBooksRequest): Call<SignupLoginResponse>

    /**
     * login and loginNew post the same LoginRequest to the same path, so the server sees identical
     * requests. They differ only in the class the reply is decoded into.
     */
    @POST(MMC_LOGIN_API)
    fun login(@Body body: LoginRequest): Call<SignupLoginResponse>

    /**
     * Use this variant when the fields of SignupLoginResponseNew are needed. The request is the
     * same as login.
     */
    @POST(MMC_LOGIN_API)
    fun loginNew(@Body body: LoginRequest): Call<SignupLoginResponseNew>

    /**
     * The constant is an absolute URL, so the base URL is ignored. The auth string is sent
     * verbatim, so any scheme prefix such as "Bearer " must already be part of it.
     */
    @GET(ZARMONEY_INFO_API)
    fun getZarMoneyUserDetails(@Header("Authorization") auth: String): Call<ZarMoneyUserDetailResponse>

    /**
     * Absolute URL with the Authorization value sent as given, just like the ZarMoney user-info
     * call.
     */
    @GET(FRESHBOOK_INFO_API)
    fun getFreshBooksUserDetail(@Header("Authorization") auth: String): Call<FreshBooksUserDetailResponse>

    /**
     * The fields go as an application/x-www-form-urlencoded body with each value percent-encoded.
     * The inline absolute URL sends the exchange straight to the Intuit token endpoint whatever
     * the base URL is. All five parameters are non-null Strings, so none can be left out.
     */
    @FormUrlEncoded
    @POST("https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer")
    fun getQBOToken(
        @Field("grant_type") grant_type: String,
        @Field("client_id") client_id: String,
        @Field("client_secret") client_secret: String,
        @Field("code") code: String,
        @Field("redirect_uri") redirect_uri: String
    ): Call<QBOTokenResponse>

    /**
     * Same form shape as the QBO exchange, but aimed at ZarMoney's token endpoint. The client id
     * and secret travel as form fields.
     */
    @FormUrlEncoded
    @POST("https://accounts.zarmoney.com/core/connect/token")
    fun getZarMoneyToken(
        @Field("grant_type") grant_type: String,
        @Field("client_id") client_id: String,
        @Field("client_secret") client_secret: String,
        @Field("code") code: String,
        @Field("redirect_uri") redirect_uri: String
    ): Call<ZarMoneyTokenResponse>

    /**
     * Unlike the two calls above, this one sends no client_id or client_secret fields, so the
     * Authorization header is the only other credential sent. The reply decodes into
     * ZarMoneyTokenResponse, so only the fields that type declares are read.
     */
    @FormUrlEncoded
    @POST("https://identity.xero.com/connect/token")
    fun getXeroToken(
        @Header("Authorization") auth: String,
        @Field("grant_type") grant_type: String,
        @Field("code") code: String,
        @Field("redirect_uri") redirect_uri: String
    ): Call<ZarMoneyTokenResponse>

    /**
     * Sends no Authorization header. The absolute constant points at the OpenID discovery
     * document, which is fetched on its own.
     */
    @GET(QBO_DISCOVERY_DOCUMENT_API)
    fun getQBODISDOC(): Call<QBODisDocResponse>

    @GET
    fun getQBOCompanyDetails(
        @Header("Accept") Accept: String,
        @Header("Authorization") auth: String,
        @Url url: String
    ): Call<QBOCompanyInfoResponse>

    /**
     * The user-info request also goes to an absolute URL, authorized only by the caller's header
     * string.
     */
    @GET(QBO_INFO_API)
    fun getQBOUserDetails(@Header("Authorization") auth: String): Call<QBOUserInfoResponse>

    /**
     * The Xero users endpoint is absolute as well, and the auth string is sent as given.
     */
    @GET(Xero_INFO_API)
    fun getXeroUserDetails(@Header("Authorization") auth: String): Call<XeroUserInfoResponse>

    @POST(MMC_SAVE_USER_DETAIL_API)
    fun saveUserDetails(@Body body: SaveUserDetailRequest): Call<SignupLoginResponse>

    @POST(MMC_FRESHBOOK_SIGNUP_BY_ACCOUNT_SETTINGS_API)
    fun createAccountFromAS(@Body body: FreshBooksSignupRequestAS): Call<SignupLoginResponse>

    /**
     * A null code is dropped from the query entirely, not sent empty, while companyId is always
     * present. The result is wrapped in FreshBooksGenricResponse, the generic envelope that most
     * integration calls here share.
     */
    @POST(MMC_QBO_CONNECT_API)
    fun connectWithQBO(
        @Query("code") code: String?,
        @Query("companyId") companyId: Int
    ): Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>

    /**
     * MMC_XERO_DISCONNECT_API and MMC_GET_XERO_DISCONNECT hold the same path, so this method and
     * MMCXeroDisConnect post to one endpoint with different bodies and decode different reply
     * types.
     */
    @POST(MMC_XERO_DISCONNECT_API)
    fun disconnectWithXero(@Body authorizeWithXeroRequest: AuthorizeWithXeroRequest): Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>

    /**
     * Same endpoint as disconnectWithXero, but the body is XeroDisconnectRequest and the reply is
     * a plain BaseResponse with no envelope.
     */
    @POST(MMC_GET_XERO_DISCONNECT)
    fun MMCXeroDisConnect(@Body body: XeroDisconnectRequest): Call<BaseResponse>

    /**
     * Posts the request object as the body and decodes into the shared login reply type.
     */
    @POST(MMC_XERO_AUTHORIZE_API)
    fun authorizeWithXero(@Body authorizeWithXeroRequest: AuthorizeWithXeroRequest): Call<SignupLoginResponse>

    /**
     * A POST with only a query parameter: Retrofit still sends a zero-length request body, because
     * the POST method needs one.
     */
    @POST(MMC_QBO_DISCONNECT_API)
    fun disconnectWithQBO(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>

    /**
     * Same shape as the QBO disconnect: companyId goes in the query and the body is empty.
     */
    @POST(MMC_RECKON_DISCONNECT_API)
    fun disconnectWithRECKON(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<QBOConnectDisConnectRes>>

    /**
     * The whole list goes in one request, and an empty list still sends a request. The reply
     * carries one BaseResponse for the batch, so the type gives no per-item result.
     */
    @POST(MMC_CREATE_QBO_BATCH_MULTI_BILL_API)
    fun createQBOBatchMultiBills(
        @Query("companyId") companyId: Int,
        @Body body: List<CreateQBOBillRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * Batch expenses follow the bill pattern, with one request for the list and one wrapped
     * BaseResponse back.
     */
    @POST(MMC_CREATE_QBO_BATCH_MULTI_EXPENSES_API)
    fun createQBOBatchMultiExpenses(
        @Query("companyId") companyId: Int,
        @Body body: List<CreateQBOExpenseRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * Sales invoices are batched the same way: companyId goes in the query and the list goes in
     * the body.
     */
    @POST(MMC_QBO_QBO_BATCH_SalesInvoice_API)
    fun createQBOBatchMultiSalesInvoice(
        @Query("companyId") companyId: Int,
        @Body body: List<CreateQBOSalesInvoiceRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * Reuses CreateQBOBillRequest from the online bill method, so the same objects can be pushed
     * to either path.
     */
    @POST(MMC_CREATE_QBO_DESKTOP_BATCH_MULTI_BILL_API)
    fun createQBODesktopBatchMultiBills(
        @Query("companyId") companyId: Int,
        @Body body: List<CreateQBOBillRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * Only the body is sent. The envelope wraps InsertMMCQBDConnectionResponse.
     */
    @POST(MMC_GET_InsertMMC_QBD_Connection)
    fun getInsertMMCQBDConnectionRequest(
        @Body body: InsertMMCQBDConnectionRequest
    ): Call<FreshBooksGenricResponse<InsertMMCQBDConnectionResponse>>

    /**
     * The query name is "CompanyId" with a capital C, and Retrofit sends it exactly as written.
     * Whether the server ignores case is up to the server.
     */
    @GET(MMC_Default_Category_API)
    fun getMMCDefaultCategory(
        @Query("CompanyId") companyId: Int
    ): Call<FreshBooksGenricResponse<List<DefaultMMCCategoryResponse>>>

    /**
     * Every value goes in the URL of a bodiless POST, and a null roleId is left out of the query.
     * Retrofit escapes the values, so an email with "+" or "@" can be passed raw.
     */
    @POST(MMC_UpdateUserRole)
    fun updateRole(
        @Query("userId") userId: String,
        @Query("roleId") roleId: String?,
        @Query("role") role: String,
        @Query("companyId") companyId: String,
        @Query("EmailId")emailId : String
    ): Call<BaseResponse>

    /**
     * A null companyId calls the endpoint with no companyId parameter at all.
     */
    @GET(MMC_GET_ALL_CLASS_API)
    fun getMMCGetAllClass(
        @Query("companyId") companyId: Int?
    ): Call<FreshBooksGenricResponse<List<AllClass>>>

    /**
     * Desktop categories come back as a list inside the shared envelope.
     */
    @GET(MMC_GET_QUICKBOOK_DESKTOP_CATEGORY)
    fun getMMCGETQuickbookDesktopCategory(
        @Query("CompanyId") companyId: Int
    ): Call<FreshBooksGenricResponse<List<QBODesktopCategoriesResponse>>>

    /**
     * Desktop customers reuse QBOCustomersResponse, the same element type as the online customer
     * list.
     */
    @GET(MMC_GET_QUICKBOOK_DESKTOP_CUSTOMER)
    fun getQuickBooksDesktopCustomer(
        @Query("CompanyId") companyId: Int
    ): Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>

    /**
     * A null companyId is omitted from the URL rather than sent as a literal "null".
     */
    @GET(MMC_PAYMENT_ACCOUNT_API)
    fun getMMCPaymentAccount(
        @Query("companyId") companyId: Int?
    ): Call<FreshBooksGenricResponse<List<PaymentMethodResponse>>>

    /**
     * One request applies the isArchived flag to every receipt in the body. Passing false moves
     * them back out of the archive.
     */
    @POST(MMC_ARCHIVED_OR_UNARCHIVED_RECEIPT_API)
    fun archivedOrUnarchivedReceipt(
        @Query("isArchived") isArchived: Boolean,
        @Body body: List<ReceiptModel>
    ): Call<BaseResponse>

    /**
     * The reply is a bare list with no envelope, so an empty result and a failure can only be told
     * apart by the HTTP status.
     */
    @GET(MMC_GET_COMPANY_BY_LOGGED_IN_COMPANY_ID_API)
    fun getCompanyByLoggedInCompanyId(@Query("companyId") companyId: Int?): Call<List<GetCompanyByLoggedInCompanyIdResponse>>

    /**
     * A null emailId drops the parameter, so the endpoint is called with no filter value.
     */
    @GET(MMC_GET_COMPANY_DETAILS_BY_EMAIL_ID_API)
    fun getCompanyDetailsByEmailId(@Query("emailId") emailId: String?): Call<List<GetCompanyDetailsByEmailIdResponse>>

    /**
     * The receipt id goes under the query name "Id", and the reply is a list even when it holds
     * one receipt.
     */
    @GET(MMC_GET_RECEIPT_BY_ID_API)
    fun getReceiptById(@Query("Id") receiptId: Int?): Call<List<ReceiptModel>>

    /**
     * Uses the same "Id" query name as getReceiptById, but returns the image URL entries for that
     * receipt.
     */
    @GET(MMC_GET_RECEIPT_TYPE_IMAGES_BY_ID_API)
    fun getReceiptsImageUrlsByReceiptId(@Query("Id") receiptId: Int?): Call<List<GetImageUrlsByReceiptIdResponse>>

    /**
     * Decodes FreshBooks clients into XeroCustomersResponse, the element type that the vendor and
     * customer lists of several integrations share.
     */
    @GET(MMC_FRESHBOOK_MASTER_CLIENT_API)
    fun getFreshBooksVendorsListInvoice(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>

    /**
     * Takes no parameters, so any scoping must come from the server side, for example headers
     * added by the client.
     */
    @GET(MMC_GET_ALL_RECEIPT_API)
    fun getAllReceipt(): Call<List<ReceiptModel>>

    /**
     * Like the master client call, this reuses XeroCustomersResponse for FreshBooks vendors.
     */
    @GET(MMC_FRESHBOOK_VENDOR_LIST_API)
    fun getFreshBooksVendorsList(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>

    /**
     * QBO vendors decode into the shared XeroCustomersResponse element type.
     */
    @GET(MMC_QBO_GET_ALL_VENDOR_MASTER_API)
    fun getQuickBookVendor(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>

    /**
     * Same path, parameter name and type as getQBOCustomers, so the two methods build identical
     * requests.
     */
    @GET(MMC_QBO_CUSTOMER_API)
    fun getQuickBookVendorINvoice(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>

    /**
     * Takes a non-null CompanyId, so it is always sent.
     */
    @GET(MMC_FRESHBOOK_CUSTOMER_API)
    fun getFreshBooksCustomers(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<List<FreshBooksCustomersResponse>>>

    /**
     * Query parameters are appended in parameter order, and the three null-capable ones are
     * dropped when null. Example: company 7, status S, page 1, not archived, sales invoices only,
     * with null createdBy and sorting, gives
     * "?CompanyId=7&status=S&pageno=1&isArchived=false&isSalesInvoice=true&isExpense=false&isBankStatement=false".
     * Booleans are written as "true" or "false".
     */
    @GET(MMC_COMPANY_USER_RECEIPT_API)
    fun getCompanyReceipt(
        @Query("CompanyId") companyId: Int,
        @Query("status") status: String,
        @Query("pageno") pageno: Int,
        @Query("isArchived") isArchived: Boolean,
        @Query("createdBy") emailId: String?,
        @Query("isSalesInvoice") isSalesInvoice: Boolean,
        @Query("isExpense") isExpense: Boolean,
        @Query("isBankStatement") isBankStatement: Boolean,
        @Query("sortByType") sortByType: String?,
        @Query("sortBy") sortBy: String?
    ): Call<List<ReceiptModel>>

    /**
     * The email goes in the query as "AssignTo". Because it is non-null, this parameter is always
     * present.
     */
    @GET(MMC_USER_RECEIPT_API)
    fun getUserReceipt(@Query("AssignTo") emailId: String): Call<List<ReceiptModel>>

    /**
     * createdby and role are omitted when null. The three Boolean flags and CompanyId are always
     * sent, so the search is always scoped to one company and one set of document kinds.
     */
    @GET(MMC_COMPANY_SEARCH_RECEIPT_API)
    fun getSearchReceipt(
        @Query("status") status: String,
        @Query("searchVal") searchVal: String,
        @Query("createdBy") createdby: String?,
        @Query("isArchived") isArchived: Boolean,
        @Query("Role") role: String?,
        @Query("CompanyId") companyId: Int,
        @Query("isSalesInvoice") isSalesInvoice: Boolean,
        @Query("isExpense") isExpense: Boolean,
        @Query("isBankStatement") isBankStatement: Boolean
    ): Call<List<ReceiptModel>>

    /**
     * Both parameters may be null and are then left out of the URL.
     */
    @GET(MMC_GET_PASSCODE_BY_EMAIL_ID_AND_COMPANY_ID_API)
    fun getPassCodeByEmailIdandComapnyId(
        @Query("companyId") companyId: Int?,
        @Query("emailId") emailId: String?
    ): Call<BaseResponse>

    /**
     * The reply type is java.util.ArrayList, so the converter must build that concrete class.
     */
    @GET(MMC_GET_USERS_BY_CREATED_BY_API)
    fun getUsersByCreatedBy(@Query("CompanyId") companyId: Int): Call<ArrayList<GetUserByCreatedByResponse>>

    /**
     * A null bankId sends the request with no bankId at all.
     */
    @GET(MMC_GET_ALL_BANK_BY_ID)
    fun getAllBankById(
        @Query("bankId") bankId: Int?
    ): Call<ArrayList<GetAllBankresponse>>

    /**
     * Statement formats are looked up by bank, with the same omission rule for a null bankId.
     */
    @GET(MMC_GET_ALL_STATEMENT_FORMAT_BANK)
    fun getAllStatementBankById(
        @Query("bankId") bankId: Int?
    ): Call<ArrayList<GetAllStatementFormatByBankIdResponse>>

    /**
     * Unlike the by-id lookup, the company id here is non-null and always sent.
     */
    @GET(MMC_GET_ALL_BANK)
    fun getAllBank(
        @Query("companyId") companyId: Int
    ): Call<ArrayList<GetAllBankresponse>>

    /**
     * The query name is lowercase "id". The reply reuses the created-by user type and comes back
     * as a list.
     */
    @GET(MMC_GET_USERS_BY_USER_ID_API)
    fun getUserDetailsByUserId(@Query("id") userId: Int): Call<ArrayList<GetUserByCreatedByResponse>>

    /**
     * Takes no parameters and returns the role list as an ArrayList.
     */
    @GET(MMC_USER_ROLE_API)
    fun getUserRoles(): Call<ArrayList<UserRoleResponse>>

    /**
     * Either argument may be null. With both null, the endpoint is called bare and the server
     * decides the result.
     */
    @GET(MMC_GET_USER_DETAIL_BY_EMAIL_ID_COMPANY_ID_API)
    fun getUserDetailByEmailIdCompanyId(
        @Query("emailId") emailId: String?, @Query(
            "companyId"
        ) companyId: Int?
    ): Call<GetUserDetailByEmailIdCompanyIdResponse>

    /**
     * Sends the lookup as a POST body rather than a query, and gets back the same company detail
     * type as the emailId GET lookup.
     */
    @POST(MMC_GET_USER_DETAIL_BY_EMAIL_ID_INTEGRATION_ON_LOGIN_API)
    fun getUserDetailByEmailIdIntegrationOnLoginAPI(@Body body: FreshBookUserDetailByEmailIDIntegrationReq): Call<List<GetCompanyDetailsByEmailIdResponse>>

    /**
     * A null createdBy drops the only filter from the request.
     */
    @GET(MMC_USERS_BY_ROLE_API)
    fun getUsersByRole(@Query("createdBy") createdBy: String?): Call<ArrayList<GetUserByRoleResponse>>

    /**
     * The envelope's payload is a plain String rather than an object.
     */
    @GET(MMC_GET_DEFAULT_COMPANY_CURRENCY_API)
    fun getDefaultCurrencyForCompany(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<String>>

    /**
     * selectedAccountId is non-null and always sent, while a null CompanyId is omitted.
     */
    @GET(MMC_GET_IS_COMPANY_CONNECTED_ONCE)
    fun getMMCGetIsCompanyConnectedOnce(
        @Query(
            "CompanyId"
        ) companyId: Int?,
        @Query("selectedAccountId") selectedAccountId: String
    ): Call<CompanyConnectedOnceResponse>

    /**
     * The reply is a bare list with no envelope.
     */
    @GET(MMC_GET_USERS_BY_EMAIL_ID_API)
    fun getUserDetailsByEmailId(@Query("emailId") emailId: String?): Call<List<GetUserDetailByEmailIdResponse>>

    /**
     * The reply wraps a list of InsertsuggestionResponse.
     */
    @POST(MMC_GET_SUGGESTION_INSERT_SUGGESTION)
    fun insertSuggestion(@Body body: InsertSuggestionRequest): Call<FreshBooksGenricResponse<List<InsertsuggestionResponse>>>

    /**
     * emailId is optional in the URL, and companyId is always sent.
     */
    @GET(MMC_SUBSCRIPTION_API)
    fun getSubscriptionInfo(
        @Query("emailId") emailId: String?,
        @Query("companyId") companyId: Int
    ): Call<SubscriptionModelResponse>

    /**
     * ZarMoney financial accounts come back as a category list inside the shared envelope.
     */
    @GET(MMC_ZARMONEY_CATEGORIES_API)
    fun getZarMoneyCategories(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<ZarMoneyCategoriesResponse>>>

    /**
     * The Reckon chart of accounts decodes into ReckonCategoriesResponse items.
     */
    @GET(MMC_RECKON_GET_ALL_ACCOUNTS_API)
    fun getReckonAccounts(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<ReckonCategoriesResponse>>>

    /**
     * Lists the Reckon books that belong to a company.
     */
    @GET(MMC_RECKON_ReckonBOOKS_API)
    fun getReckonMultipleBooks(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<ReckonBooksResponse>>>

    /**
     * Xero accounts decode into XeroCategoriesResponse items.
     */
    @GET(MMC_XERO_GET_ALL_ACCOUNTS_API)
    fun getXeroAccounts(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<XeroCategoriesResponse>>>

    /**
     * Tracking categories come back as a list inside the envelope.
     */
    @GET(MMC_XERO_GET_TRACKING_CATEGORIES)
    fun getXeroTrackingCategories(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<TrackingCategories>>>

    /**
     * getXeroVendors and getXeroVendorCustomers share the path and parameters and differ only in
     * element type. isSupplier=true or false picks which contact set the server returns.
     */
    @GET(MMC_XERO_GET_VENDOR_OR_CUSTOMER_API)
    fun getXeroVendors(@Query("companyId") companyId: Int, @Query("isSupplier") isSupplier: Boolean): Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>

    /**
     * The same request as getXeroVendors, with each element decoded as QBOCustomersResponse.
     */
    @GET(MMC_XERO_GET_VENDOR_OR_CUSTOMER_API)
    fun getXeroVendorCustomers(@Query("companyId") companyId: Int, @Query("isSupplier") isSupplier: Boolean): Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>

    /**
     * QBO accounts decode into QBOCategoriesResponse items.
     */
    @GET(MMC_QBO_CATEGORIES_API)
    fun getQBOCategories(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<QBOCategoriesResponse>>>

    /**
     * Reckon classifications come back as a list inside the envelope.
     */
    @GET(MMC_RECKON_GET_RECKON_CLASSIFICATION_API)
    fun getReckonClassificationCategories(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<ReckonClassificationResponse>>>

    /**
     * Unlike the other category calls, the payload is a single FreshBooksCategoriesResponse
     * object, not a list.
     */
    @GET(MMC_FRESHBOOK_CATEGORIES_API)
    fun getFreshBooksCategories(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<FreshBooksCategoriesResponse>>

    /**
     * The email goes in the URL of a POST whose body is empty.
     */
    @POST(MMC_FORGOT_PASSWORD_API)
    fun forgotPassword(@Query("Email") email: String): Call<BaseResponse>

    /**
     * Sends the ChangePasswordRequest body and returns a plain BaseResponse.
     */
    @POST(MMC_CHANGE_PASSWORD_API)
    fun changePassword(@Body body: ChangePasswordRequest): Call<BaseResponse>

    /**
     * CreateManualInvoice and createManualBill post to the same path. The server sees whichever
     * model's fields the converter writes out.
     */
    @POST(MMC_Create_Manual_Receipt_API)
    fun CreateManualInvoice(@Body body: CreateReceiptModel): Call<ManualInvoiceResponse>

    /**
     * The bill variant of the manual receipt post, with the same reply type.
     */
    @POST(MMC_Create_Manual_Receipt_API)
    fun createManualBill(@Body body: CreateReceiptBillModel): Call<ManualInvoiceResponse>

    /**
     * The integration and communication platform lists share one element type.
     */
    @GET(MMC_GET_ALL_INTEGRATION_PLATFORMS_API)
    fun getAllIntegrationPlatforms(): Call<FreshBooksGenricResponse<List<IntegrationCommunicationPlatformsResponse>>>

    /**
     * Uses the same element type as the integration platform list, but reads from a different
     * path.
     */
    @GET(MMC_GET_ALL_COMMUNICATION_PLATFORMS_API)
    fun getAllCommunicationPlatforms(): Call<FreshBooksGenricResponse<List<IntegrationCommunicationPlatformsResponse>>>

    /**
     * Sends TokenIdentityModel in the body and gets TokenIdentityModelRes back inside the
     * envelope.
     */
    @POST(MMC_UPDATE_IDENTITY_TOKEN_API)
    fun getIdentityToken(@Body body: TokenIdentityModel): Call<FreshBooksGenricResponse<TokenIdentityModelRes>>

    /**
     * Null businessId, canPushFreshBooksBill, IntegrationWith and IsIntegrationSoftwareConnected
     * are omitted from the URL. The four non-null values are always sent.
     */
    @POST(MMC_FRESHBOOK_SET_BUSINESS_ACCOUNT_ID_API)
    fun updateFreshbookBusinessAccountId(
        @Query("accountId") accountId: String,
        @Query("businessId") businessId: Int?,
        @Query("freshBooksBusinessName") freshBooksBusinessName: String,
        @Query("CompanyId") companyId: Int,
        @Query("isSelected") isSelected: Boolean,
        @Query("canPushFreshBooksBill") canPushFreshBooksBill: Boolean?,
        @Query("IntegrationWith") integrationWith: String?,
        @Query("IsIntegrationSoftwareConnected") isIntegrationSoftwareConnected: Boolean?

    ):
            Call<BaseResponse>

    /**
     * Same annotation, parameters and query names as updateFreshbookBusinessAccountId, so for
     * equal arguments the two methods send identical requests.
     */
    @POST(MMC_FRESHBOOK_SET_BUSINESS_ACCOUNT_ID_API)
    fun updateFreshbookBusinessAccountIdReckon(
        @Query("accountId") accountId: String,
        @Query("businessId") businessId: Int?,
        @Query("freshBooksBusinessName") freshBooksBusinessName: String,
        @Query("CompanyId") companyId: Int,
        @Query("isSelected") isSelected: Boolean,
        @Query("canPushFreshBooksBill") canPushFreshBooksBill: Boolean?,
        @Query("IntegrationWith") integrationWith: String?,
        @Query("IsIntegrationSoftwareConnected") isIntegrationSoftwareConnected: Boolean?


    ):
            Call<BaseResponse>

    /**
     * Mixes transports: EmailId goes in the URL and the status change goes in the body.
     */
    @POST(MMC_USER_UPDATE_RECEIPT_STATUS_API)
    fun updateUserReceipt(
        @Query("EmailId") emailId: String,
        @Body body: UpdateReceiptStatusRequest
    ): Call<UpdateReceiptStatusResponse>

    /**
     * ZarMoney business members come back as a list inside the envelope.
     */
    @GET(MMC_ZARMONEY_BUSINESS_MEMBERS_API)
    fun getZarMoneyBusinessMembers(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<ZarMoneyBusniessMembersResponse>>>

    /**
     * Reckon suppliers decode into the shared XeroCustomersResponse element type.
     */
    @GET(MMC_RECKON_GET_RECKON_SUPPLIER_API)
    fun getReckonVendors(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>

    /**
     * Reckon customers reuse XeroCustomersResponse as well.
     */
    @GET(MMC_RECKON_GET_RECKON_CUSTOMER_API)
    fun getReckonCustomers(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<List<XeroCustomersResponse>>>

    /**
     * Interchangeable with getQuickBookVendorINvoice, since both build the same request and expect
     * the same type.
     */
    @GET(MMC_QBO_CUSTOMER_API)
    fun getQBOCustomers(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<QBOCustomersResponse>>>

    /**
     * Takes no parameters and returns a bare currency list.
     */
    @GET(MMC_GET_ALL_CURRENCY_API)
    fun getAllCurrency(): Call<List<GetAllCurrencyResponse>>

    /**
     * The receipt id goes in the query of a bodiless POST, and a null id is omitted.
     */
    @POST(MMC_DELETE_RECEIPT_BY_ID_API)
    fun deleteReceiptById(@Query("Id") receiptId: Int?): Call<BaseResponse>

    /**
     * Sends the receipts to delete as a list body, so one request removes them all.
     */
    @POST(MMC_DELETE_SINGLE_OR_MULTIPLE_RECEIPT_API)
    fun deleteSingleOrMultipleReceipt(@Body body: List<ReceiptModel>): Call<BaseResponse>

    /**
     * One request carries a note for each receipt in the list.
     */
    @POST(MMC_ADD_NOTE_SINGLE_MULTIPLE_RECEIPT_API)
    fun singleMultipleReceiptNote(@Body body: List<UpdateNoteRequest>): Call<BaseResponse>

    /**
     * user_type and emailId are optional filters, dropped when null.
     */
    @GET(MMC_FRESHBOOK_BUSINESS_MEMBERS_API)
    fun getFreshBooksBusinessMembers(
        @Query("CompanyId") companyId: Int,
        @Query("user_type") user_type: String?,
        @Query("emailId") emailId: String?
    ): Call<FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>>

    /**
     * Refreshes through the app's own backend, not through a provider's token endpoint.
     */
    @POST(MMC_REFRESH_TOKEN_API)
    fun refreshAccessToken(@Body body: RefreshTokenRequest): Call<RefreshTokenResponse>

    /**
     * Reuses SignupRequest and the login reply type from createAccount, but posts to the
     * accountant-client path.
     */
    @POST(MMC_INVITE_ACCOUNTANT_CLIENT_API)
    fun addClient(@Body body: SignupRequest): Call<SignupLoginResponse>

    /**
     * Takes no parameters. The config arrives inside the envelope.
     */
    @GET(MMC_GET_APP_CONFIG_API)
    fun getAppConfig(): Call<FreshBooksGenricResponse<AppConfigResponse>>

    /**
     * Sends the client list request as a body and gets a list back inside the envelope.
     */
    @POST(MMC_GET_ALL_CLIENT_BY_ACCOUNTANT_API)
    fun getClientsList(@Body body: InviteclientlistRequest): Call<FreshBooksGenricResponse<List<InviteclientrequestResponse>>>

    /**
     * isDelete=true deletes and false reinstates. A null companyId is omitted.
     */
    @POST(MMC_DELETE_OR_REINSTATE_ACCOUNT_API)
    fun deleteOrReinstateAccount(@Query("isDelete") isDelete: Boolean, @Query("companyId") companyId: Int?): Call<BaseResponse>

    /**
     * A null clientId sends the request without the parameter.
     */
    @POST(MMC_INVITE_DELETE_CLIENT_BY_ACCOUNTANT)
    fun deleteClients(@Query("clientId") clientId: Int?): Call<BaseResponse>

    /**
     * Sends ActiveInactiveReq in the body and returns a plain BaseResponse.
     */
    @POST(MMC_ACTIVE_INACTIVE_MEMBER_API)
    fun activeInactiveMember(@Body body: ActiveInactiveReq): Call<BaseResponse>

    /**
     * Takes no parameters and returns an ArrayList of countries.
     */
    @GET(MMC_GET_ALL_COUNTRIES_API)
    fun getAllCountries(): Call<ArrayList<GetAllCountriesResponse>>

    /**
     * Update returns a plain BaseResponse, while insert returns the stored line items inside the
     * envelope.
     */
    @POST(MMC_UPDATE_LINE_ITEM_API)
    fun updateLineItem(@Body body: LineItem): Call<BaseResponse>

    /**
     * The reply wraps a list of LineItem.
     */
    @POST(MMC_INSERT_LINE_ITEM_API)
    fun insertLineItem(@Body body: LineItem): Call<FreshBooksGenricResponse<List<LineItem>>>

    /**
     * A null receiptId omits the filter. The reply is a bare list.
     */
    @GET(MMC_GET_LINE_ITEM_API)
    fun getLineItem(@Query("receiptId") receiptId: Int?): Call<List<LineItem>>

    /**
     * The line item id goes in the query of a bodiless POST.
     */
    @POST(MMC_DELETE_LINE_ITEM_API)
    fun deleteLineItem(@Query("id") id: Int?): Call<BaseResponse>

    /**
     * Sends the same request type as updateUserReceipt, but without the EmailId query and to a
     * different path.
     */
    @POST(MMC_USER_UPDATE_RECEIPT_API)
    fun updateUserReceiptData(@Body body: UpdateReceiptStatusRequest): Call<UpdateReceiptStatusResponse>

    /**
     * Sends the details body and returns a plain BaseResponse.
     */
    @POST(MMC_SAVE_FRESHBOOK_DETAIL_API)
    fun saveFreshBooksDetails(@Body body: SaveFreshBooksDetailsRequest): Call<BaseResponse>

    /**
     * The converter must read the body as a bare boolean value.
     */
    @GET(MMC_FRESHBOOK_AUTH_CHECK_API)
    fun freshBooksAuthCheck(@Query("companyId") companyId: Int): Call<Boolean>

    /**
     * Because url is marked encoded=true, Retrofit inserts it without percent-encoding, so the
     * caller must escape it first. Example: a raw value "a?b=1&c=2" puts "&c=2" into the query as
     * a separate parameter named c.
     */
    @POST(MMC_CREATE_FRESHBOOK_EXPENSE_API)
    fun createFreshBooksExpense(
        @Query("CompanyId") companyId: Int,
        @Query(value = "url", encoded = true) url: String,
        @Query("isBillable") isBillable: Boolean,
        @Query("docId") docId: Int,
        @Body body: CreateExpenseRequest
    ): Call<BaseResponse>


    /**
     * Sent as multipart/form-data. The unnamed list holds ready-made MultipartBody.Part entries
     * with their own headers, while each named RequestBody becomes a form part under that name. A
     * null list or null UserId is skipped, and every other part must be supplied. receiptType and
     * CompanyId still go in the URL query. Parts are written in parameter order, so
     * receiptDescription comes last.
     */
    @Multipart
    @POST(MMC_UPLOAD_RECEIPT_API)
    fun uploadReceipt(
        @Part parts: List<MultipartBody.Part>?, @Part(
            "UserId"
        ) user_id: RequestBody?,
        @Part(
            "CreatedBy"
        ) createdBy: RequestBody,
        @Part(
            "AssignTo"
        ) assignTo: RequestBody,
        @Part(
            "IsExpense"
        ) is_expense: RequestBody,
        @Part(
            "IsSalesInvoice"
        ) is_sales_invoice: RequestBody,

        @Part(
            "IsBankStatement"
        ) is_bank_statement: RequestBody,
        @Part(
            "IsOnlyOCRAndStorage"
        ) is_only_ocr_and_storage: RequestBody,
        @Part(
            "InstitutionName"
        ) institutionName: RequestBody,
        @Part(
            "BankStatementUrl"
        ) bankStatementUrl: RequestBody,
        @Part(
            "SpecialInstruction"
        ) SpecialInstruction: RequestBody,
        @Part(
            "Password"
        ) Password: RequestBody,
        @Part(
            "StatementType"
        ) StatementType: RequestBody,


        @Query("receiptType") receiptType: String,
        @Query("CompanyId") companyId: Int,

        @Part(
            "receiptDescription"
        ) receiptDescription: RequestBody
    ): Call<FileUploadResponse>

    /**
     * Combines a list body with a receiptType query value.
     */
    @POST(MMC_UPLOAD_DUPLICATE_RECEIPT_API)
    fun insertNewReceipt(
        @Body body: List<InsertNewReceiptRequest>,
        @Query("receiptType") receiptType: String
    ): Call<InsertNewReceiptResponse>

    /**
     * Batch sales invoices go to FreshBooks with CompanyId in the query.
     */
    @POST(MMC_CREATE_FRESHBOOK_BATCH_SALES_INVOICE_API)
    fun createFreshBooksBatchSalesInvoice(
        @Query("CompanyId") companyId: Int,
        @Body body: List<FreshBooksInvoiceRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * ZarMoney expenses follow the same list-body batch pattern.
     */
    @POST(MMC_CREATE_ZARMONEY_BATCH_MULTI_EXPENSES_API)
    fun createZarMoneyBatchMultiExpenses(
        @Query("companyId") companyId: Int,
        @Body body: List<CreateZarMoneyExpenseRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * FreshBooks bills use CreateBillRequest for each item.
     */
    @POST(MMC_CREATE_FRESHBOOK_BATCH_MULTI_BILL_API)
    fun createFreshBooksBatchMultiBill(
        @Query("CompanyId") companyId: Int,
        @Body body: List<CreateBillRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * Takes no companyId query. The reply is typed as a list of the same request class that was
     * sent.
     */
    @POST(MMC_RECKON_CREATE_BILL_API)
    fun createReckonBatchMultiBills(@Body body: List<CreateReckonBillRequest>): Call<FreshBooksGenricResponse<List<CreateReckonBillRequest>>>

    /**
     * Takes no companyId query. The per-bill results decode as CreateXeroBillRes.
     */
    @POST(MMC_XERO_CREATE_BILL_API)
    fun createXeroBatchMultiBills(@Body body: List<CreateXeroBillRequest>): Call<FreshBooksGenricResponse<List<CreateXeroBillRes>>>

    /**
     * The reply reuses the request class as its element type, as the Reckon bill call does.
     */
    @POST(MMC_RECKON_CREATE_SalesInvoice_API)
    fun createReckonSalesInvoice(@Body body: List<CreateReckonSalesinvoiceRequest>): Call<FreshBooksGenricResponse<List<CreateReckonSalesinvoiceRequest>>>

    /**
     * Unlike the other FreshBooks batch methods, this one takes no CompanyId query.
     */
    @POST(MMC_CREATE_FRESHBOOK_BATCH_MULTI_EXPENSES_API_NEW)
    fun createFreshBooksBatchMultiExpenses(@Body body: List<CreateMultipleExpenseRequest>): Call<FreshBooksGenricResponse<BaseResponse>>

    /**
     * Each list becomes a query parameter repeated once per element, in list order. Example:
     * CompanyId [3,3] with docId [10,11] yields "CompanyId=3&CompanyId=3&...&docId=10&docId=11".
     * Values pair up only by position, and an empty list leaves its parameter out. url elements
     * are inserted unencoded.
     */
    @POST(MMC_CREATE_FRESHBOOK_BATCH_EXPENSES_API)
    fun createFreshBooksBatchExpenses(
        @Query("CompanyId") companyId: List<Int>,
        @Query(value = "url", encoded = true) url: List<String>,
        @Query("isBillable") isBillable: List<Boolean>,
        @Query("docId") docId: List<Int>,
        @Body body: List<CreateExpenseRequest>
    ): Call<BaseResponse>


    /**
     * ZarMoney bills follow the same batch pattern as ZarMoney expenses.
     */
    @POST(MMC_CREATE_ZARMONEY_BATCH_MULTI_BILL_API)
    fun createZarMoneyBatchMultiBills(
        @Query("companyId") companyId: Int,
        @Body body: List<CreateZarMoneyBillRequest>
    ): Call<FreshBooksGenricResponse<BaseResponse>>


    /**
     * isExpenseOrBill is always sent and selects which tax rate set the server returns.
     */
    @GET(MMC_QBO_QBOTaxGroup_API)
    fun getQBOTaxGroupApi(
        @Query("companyId") companyId: Int,
        @Query("isExpenseOrBill") isExpenseOrBill: Boolean
    ): Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>


    /**
     * Xero tax entries decode into QBOTaxGroup, the same type that the QBO tax call uses.
     */
    @GET(MMC_XERO_GET_XERO_TAX_GROUP_API)
    fun getXeroTaxGroupApi(@Query("companyId") companyId: Int): Call<FreshBooksGenricResponse<List<QBOTaxGroup>>>

    /**
     * The parameter name is "CompanyId" with a capital C, unlike the QBO and Xero tax calls.
     */
    @GET(MMC_RECKON_GET_RECKON_TaxGroup_API)
    fun getReckonTaxGroupApi(@Query("CompanyId") companyId: Int): Call<FreshBooksGenricResponse<List<ReckonTaxGroup>>>

    /**
     * Sends the update body and returns UpdateIntegrationDataResponse.
     */
    @POST(MMC_UPDATE_INTEGRATION_DATA_API)
    fun updateIntegrationData(@Body body: UpdateIntegrationDataRequest): Call<UpdateIntegrationDataResponse>

    /**
     * emailId is dropped when null. The three flags are always sent and scope the count to
     * document kinds.
     */
    @GET(MMC_UNREAD_COUNT_FOR_PENDING_RECEIPT_API)
    fun getPendingReceiptUnreadCount(
        @Query(
            "companyId"
        ) companyId: Int,
        @Query("emailId") emailId: String?,
        @Query(
            "isSalesInvoice"
        ) is_sales_invoice: Boolean,
        @Query(
            "isExpense"
        ) is_expense: Boolean,
        @Query(
            "isBankStatement"
        ) is_bank_statement: Boolean
    ): Call<UnreadCount>

    /**
     * The same count shape without the document-kind flags.
     */
    @GET(MMC_UNREAD_COUNT_FOR_REJECT_RECEIPT_API)
    fun getRejectReceiptUnreadCount(
        @Query(
            "companyId"
        ) companyId: Int,
        @Query("emailId") emailId: String?
    ): Call<UnreadCount>

    /**
     * A bodiless POST with the receipt id in the query.
     */
    @POST(MMC_UPDATE_UNREAD_COUNT_FOR_RECEIPT_API)
    fun updateUnreadCountReceipt(@Query("Id") receiptId: Int?): Call<BaseResponse>

    /**
     * A null businessId omits the parameter. The reply is a bare list.
     */
    @GET(MMC_FRESHBOOK_GET_COMPANY_BY_BUSINESS_ID_API)
    fun getCompanyByBusinessId(@Query("businessId") businessId: Int?): Call<List<GetCompanyByBusinessId>>

    /**
     * Unlike the form-encoded QBO, ZarMoney and Xero token calls, this sends a
     * converter-serialized body to an absolute URL.
     */
    @POST(FRESHBOOK_ACCESS_TOKEN_API)
    fun getFreshBooksAccessToken(@Body body: FreshBooksTokenRequest): Call<FreshBooksTokenResponse>

    /**
     * Retrofit percent-encodes all three values, so spaces or commas in an address need no
     * escaping by the caller.
     */
    @POST(MMC_UPDATE_USER_PROFILE_API)
    fun updateUserProfile(@Query("EmailId") emailId: String, @Query("Address") address: String, @Query("Country") country: String): Call<BaseResponse>

    @FormUrlEncoded
    @POST(MMC_GOOGLE_RECAPTCHA)
    fun verifyCaptcha(@Field("secret") secret: String, @Field("response") response: String): Call<ResponseBody>

    /**
     * The same path and types as inviteMember.
     */
    @POST(MMC_INVITE_MEMBER_API)
    fun inviteaccountant(@Body body: InviteMemberRequest): Call<SignupLoginResponse>

    /**
     * The body type is AuthorizeWithZarMoneyRequest, the same class the ZarMoney sign-in sends.
     */
    @POST(MMC_QBO_AUTHORIZE_API)
    fun authorizeWithQBO(@Body authorizeWithZarMoneyRequest: AuthorizeWithZarMoneyRequest): Call<SignupLoginResponse>

    /**
     * All three query values are non-null and always sent.
     */
    @GET(MMC_ZARMONEY_INTEGRATED_COMPANY_COUNT_API)
    fun showZarMoneyIntegratedCompanyCount(
        @Query("name") companyName: String,
        @Query("emailId") emailId: String,
        @Query("integrationWith") integrationWith: String
    ): Call<BaseResponse>

    /**
     * Hands the provider's authorization code to the backend, which returns the token info in the
     * envelope.
     */
    @GET(MMC_XERO_USERINFO_API)
    fun getXeroUserTokenInfo(@Query("code") code: String): Call<FreshBooksGenricResponse<XeroUserTokenInfoResponse>>

    /**
     * The same shape as the sign-in variant, but it reads from a different path.
     */
    @GET(MMC_XERO_USERINFO_AS_API)
    fun getXeroUserTokenASInfo(@Query("code") code: String): Call<FreshBooksGenricResponse<XeroUserTokenInfoResponse>>

    /**
     * The Reckon counterpart, decoding into ReckonUSerTokeninfoResponse.
     */
    @GET(MMC_RECKON_USERINFO_AS_API)
    fun getReckonUserTokenASInfo(@Query("code") code: String): Call<FreshBooksGenricResponse<ReckonUSerTokeninfoResponse>>

    /**
     * A null accountantEmail omits the only filter.
     */
    @GET(MMC_PP_GET_PENDING_INVITE_API)
    fun partnerPraticePendingInvite(@Query("accountantEmail") accountantEmail: String?): Call<PartnerPracticeGetPendingInviteResponse>

    /**
     * A null inviteId omits the parameter.
     */
    @GET(MMC_PP_GET_PENDING_INVITE_DETAIL_API)
    fun partnerPraticeGetPendingInviteDetail(@Query("inviteId") inviteId: Int?): Call<GetPendingInviteDetailResponse>

    /**
     * Sends the invite body and returns PartnerPracticeInsertInviteResponse.
     */
    @POST(MMC_PP_INSERT_INVITE_API)
    fun partnerPraticeInsertInvite(@Body body: PartnerPracticeInsertInviteRequest): Call<PartnerPracticeInsertInviteResponse>

    /**
     * Sends the detail rows as one list and returns a plain BaseResponse.
     */
    @POST(MMC_PP_INSERT_INVITE_DETAIL_API)
    fun partnerPraticeInsertInviteDetail(@Body body: List<PartnerPracticeInsertInviteDetailRequest>): Call<BaseResponse>

    /**
     * Invites several accountants in one request and reuses the login reply type.
     */
    @POST(MMC_PP_INVITE_ACCOUNTANTS_API)
    fun partnerPraticeInviteAccountants(@Body body: List<InviteMemberRequest>): Call<SignupLoginResponse>

    /**
     * A bodiless POST with the invite id under "Id".
     */
    @POST(MMC_PP_DELETE_INVITE_API)
    fun partnerPraticeDeleteInvite(@Query("Id") id: Int?): Call<BaseResponse>

    /**
     * Sends the update body and returns a plain BaseResponse.
     */
    @POST(MMC_PP_UPDATE_INVITE_API)
    fun partnerPraticeUpdateInvite(@Body body: PartnerPraticeUpdateInviteRequest): Call<BaseResponse>

    /**
     * Each of the five values is optional, and any that is null is left out of the query.
     */
    @POST(MMC_PP_SEND_INVITE_BY_PARTNER_API)
    fun partnerPraticeSendInviteByPartner(
        @Query("targetEmail") targetEmail: String?,
        @Query("fName") fName: String?,
        @Query("lName") lName: String?,
        @Query("sourceEmail") sourceEmail: String?,
        @Query("inviteId") inviteId: Int?
    ): Call<BaseResponse>

    /**
     * Returns the same reply type as the partner pending-invite lookup, filtered by status.
     */
    @GET(MMC_GET_USER_BY_STATUS_AND_COMPANY)
    fun pendingInvitation(@Query("companyId") companyId: Int?, @Query("status") status: String): Call<PartnerPracticeGetPendingInviteResponse>

    /**
     * Sends ChangeBookModel in the body and gets the company detail list back.
     */
    @POST(MMC_RECKON_ChangeBOOKS_API)
    fun getReckonChangeBooks(
        @Body changeBookModel: ChangeBookModel
    ): Call<List<GetCompanyDetailsByEmailIdResponse>>


    /**
     * These are const vals because annotation arguments must be compile-time constants. Callers
     * can also read them as ApiInterface.NAME.
     */
    companion object {
        // Absolute URLs are used as given, so these requests never touch the base URL.
        const val FRESHBOOK_ACCESS_TOKEN_API = "https://api.freshbooks.com/auth/oauth/token"
        const val FRESHBOOK_INFO_API = "https://api.freshbooks.com/auth/api/v1/users/me"
        const val MMC_ACTIVE_INACTIVE_MEMBER_API = "Api/User/ActiveInactiveMember"
        const val MMC_ADD_NOTE_SINGLE_MULTIPLE_RECEIPT_API = "api/receipt/AddNoteSingleOrMultipleReceiptAsync"
        const val MMC_ALl_CATEGORY = "api/Category/GetAllAccountCategory?companyId="
        // With a base URL of host/v1/, this leading-slash path resolves to host/api/receipt/...,
        // which drops the v1 segment.
        const val MMC_ARCHIVED_OR_UNARCHIVED_RECEIPT_API = "/api/receipt/ArchivedOrUnarchivedReceipt"
        const val MMC_CHANGE_PASSWORD_API = "/api/User/ChangePasswordNew"
        const val MMC_COMPANY_SEARCH_RECEIPT_API = "/api/Receipt/SearchReceiptDataMobile"
        const val MMC_COMPANY_USER_RECEIPT_API = "/api/Blob/GetAllReceiptByCompanyIdAndStatus"
        const val MMC_CREATE_FRESHBOOK_BATCH_EXPENSES_API = "/api/FreshBook/CreateExpense"
        const val MMC_CREATE_FRESHBOOK_BATCH_MULTI_BILL_API = "/api/FreshBook/CreateSingleOrMultipleBills"
        const val MMC_CREATE_FRESHBOOK_BATCH_MULTI_EXPENSES_API = "/api/FreshBook/CreateMultipleExpenses"
        const val MMC_CREATE_FRESHBOOK_BATCH_MULTI_EXPENSES_API_NEW = "/api/FreshBook/CreateMultipleExpenses_New"
        const val MMC_CREATE_FRESHBOOK_BATCH_SALES_INVOICE_API = "api/freshbook/CreateSingleOrMultipleSalesInvoice"
        const val MMC_CREATE_FRESHBOOK_EXPENSE_API = "/api/FreshBook/CreateSingleExpense"
        // Without a leading slash, the same host/v1/ base gives
        // host/v1/api/quickbook/CreateBills2, so the base path is kept.
        const val MMC_CREATE_QBO_BATCH_MULTI_BILL_API = "api/quickbook/CreateBills2"
        const val MMC_CREATE_QBO_BATCH_MULTI_EXPENSES_API = "/api/QuickBook/CreateExpense2"
        const val MMC_CREATE_QBO_DESKTOP_BATCH_MULTI_BILL_API = "api/quickbooksdesktop/CreateBills"
        const val MMC_CREATE_ZARMONEY_BATCH_MULTI_BILL_API = "/api/Zarmoney/CreateBills"
        const val MMC_CREATE_ZARMONEY_BATCH_MULTI_EXPENSES_API = "/api/ZarMoney/CreateExpense"
        const val MMC_Create_Manual_Receipt_API = "api/receipt/CreateManualReceiptAsync"
        const val MMC_DELETE_LINE_ITEM_API = "api/receipt/DeleteLineItemFromClient"
        const val MMC_DELETE_OR_REINSTATE_ACCOUNT_API = "/api/user/DeleteOrReinstateAccount"
        const val MMC_DELETE_RECEIPT_BY_ID_API = "/api/User/DeleteReceiptById"
        const val MMC_DELETE_SINGLE_OR_MULTIPLE_RECEIPT_API = "/api/receipt/DeleteSingleOrMultipleReceipt"
        const val MMC_Default_Category_API = "api/Category/GetAllAccountCategory"
        const val MMC_FORGOT_PASSWORD_API = "/api/User/ForgotPassword"
        const val MMC_FRESHBOOK_AUTHORIZE_API = "/api/FreshBooksAuth/AuthorizeWithFreshbooks"
        const val MMC_FRESHBOOK_AUTH_CHECK_API = "/api/FreshBook/FreshBooksAuthCheck"
        const val MMC_FRESHBOOK_BUSINESS_MEMBERS_API = "/api/FreshBook/GetBusinessMemebers"
        const val MMC_FRESHBOOK_CATEGORIES_API = "/api/FreshBook/GetCategories"
        const val MMC_FRESHBOOK_CUSTOMER_API = "/api/FreshBook/GetClients"
        const val MMC_FRESHBOOK_GET_COMPANY_BY_BUSINESS_ID_API = "/api/FreshBooksAuth/GetCompanyByBusinessId"
        const val MMC_FRESHBOOK_MASTER_CLIENT_API = "/api/FreshBook/GetAllMasterClients"
        const val MMC_FRESHBOOK_SET_BUSINESS_ACCOUNT_ID_API = "/api/FreshBook/UpdateFreshbookAccountId"
        const val MMC_FRESHBOOK_SIGNUP_BY_ACCOUNT_SETTINGS_API = "/api/User/SignupForFreshBooksByAccountSettigs"
        const val MMC_FRESHBOOK_VENDOR_LIST_API = "/api/FreshBook/GetAllFreshBooksVendorList"
        const val MMC_GET_ALL_BANK = "api/Bank/GetAllBank"
        const val MMC_GET_ALL_BANK_BY_ID = "api/Bank/GetAllBankByBankId"
        const val MMC_GET_ALL_CLASS_API = "api/quickbook/GetAllClass"
        const val MMC_GET_ALL_CLIENT_BY_ACCOUNTANT_API = "api/user/GetAllClientByAccountantId"
        const val MMC_GET_ALL_COMMUNICATION_PLATFORMS_API = "/api/User/GetAllCommunicationPlatforms"
        const val MMC_GET_ALL_COUNTRIES_API = "/api/User/GetAllCountries"
        const val MMC_GET_ALL_CURRENCY_API = "/api/User/GetAllCurrency"
        const val MMC_GET_ALL_INTEGRATION_PLATFORMS_API = "/api/user/GetAllIntegrationPlatforms"
        const val MMC_GET_ALL_RECEIPT_API = "/api/Blob/GetAllReceipt"
        const val MMC_GET_ALL_STATEMENT_FORMAT_BANK = "api/Bank/GetAllStatementFormatByBankId"
        const val MMC_GET_APP_CONFIG_API = "/api/user/getAppConfigration"
        const val MMC_GET_COMPANY_BY_LOGGED_IN_COMPANY_ID_API = "/api/User/GetCompanyByLoggedInCompanyId"
        const val MMC_GET_COMPANY_DETAILS_BY_EMAIL_ID_API = "/api/Freshbook/GetCompanyDetailsByEmailId"
        const val MMC_GET_DEFAULT_COMPANY_CURRENCY_API = "/api/Freshbook/GetDefaultCurrency"
        const val MMC_GET_IS_COMPANY_CONNECTED_ONCE = "api/Blob/IsCompanyConnectedOnce"
        const val MMC_GET_InsertMMC_QBD_Connection = "api/quickbooksdesktop/InsertMMC_QBD_Connection"
        const val MMC_GET_LINE_ITEM_API = "/api/receipt/GetLineItemByReceiptId"
        const val MMC_GET_PASSCODE_BY_EMAIL_ID_AND_COMPANY_ID_API = "/api/user/GetPasscodeByEmailIdAndCompanyId"
        const val MMC_GET_QUICKBOOK_DESKTOP_CATEGORY = "api/quickbooksdesktop/GetQuickBooksDesktopCategory"
        const val MMC_GET_QUICKBOOK_DESKTOP_CUSTOMER = "api/quickbooksdesktop/GetQuickBooksDesktopCustomer"
        const val MMC_GET_RECEIPT_BY_ID_API = "/api/blob/GetReceiptById"
        const val MMC_GET_RECEIPT_TYPE_IMAGES_BY_ID_API = "/api/blob/GetImageUrlsByReceiptId"
        const val MMC_GET_SUGGESTION_INSERT_SUGGESTION = "api/suggestion/InsertSuggestion1"
        const val MMC_GET_USERS_BY_CREATED_BY_API = "/api/User/GetUserByCreatedBy"
        const val MMC_GET_USERS_BY_EMAIL_ID_API = "/api/user/GetUserByEmailId"
        const val MMC_GET_USERS_BY_USER_ID_API = "/api/User/GetUserByUserId"
        const val MMC_GET_USER_BY_STATUS_AND_COMPANY = "api/user/GetInvitedUserByStatusAndCompany"
        const val MMC_GET_USER_DETAIL_BY_EMAIL_ID_COMPANY_ID_API = "/api/User/GetUserDetailByEmailIdCompanyId"
        const val MMC_GET_USER_DETAIL_BY_EMAIL_ID_INTEGRATION_ON_LOGIN_API = "api/User/GetCompanyDetailsByEmailIdIntegrationOnLoginAsync"
        const val MMC_GET_VENDOR_OR_CUSTOMER = "api/xero/GetVendorOrCustomer"
        // Holds the same string as MMC_XERO_DISCONNECT_API.
        const val MMC_GET_XERO_DISCONNECT = "api/xero/Disconnect"
        // A relative path like every other path without a scheme, so it too is resolved against
        // the base URL.
        const val MMC_GOOGLE_RECAPTCHA = "recaptcha/api/siteverify"
        const val MMC_INSERT_LINE_ITEM_API = "/api/receipt/InsertLineItemFromClient"
        const val MMC_INVITE_ACCOUNTANT_CLIENT_API = "Api/user/InviteAccountantClient"
        const val MMC_INVITE_DELETE_CLIENT_BY_ACCOUNTANT = "Api/user/DeleteClientByAccountant"
        const val MMC_INVITE_MEMBER_API = "/api/User/InviteUser"
        // Both login and loginNew use this path.
        const val MMC_LOGIN_API = "/api/Auth/Authenticate"
        const val MMC_PAYMENT_ACCOUNT_API = "api/quickbook/GetAllPaymentAccount"
        const val MMC_PP_DELETE_INVITE_API = "/api/user/deleteInvite"
        const val MMC_PP_GET_PENDING_INVITE_API = "/api/user/getPendingInvite"
        const val MMC_PP_GET_PENDING_INVITE_DETAIL_API = "/api/user/getPendingInviteDetail"
        const val MMC_PP_INSERT_INVITE_API = "/api/user/insertInvite"
        const val MMC_PP_INSERT_INVITE_DETAIL_API = "/api/user/insertInviteDetail"
        const val MMC_PP_INVITE_ACCOUNTANTS_API = "/api/user/InviteAccountants"
        const val MMC_PP_SEND_INVITE_BY_PARTNER_API = "/api/user/SendInviteByPartner"
        const val MMC_PP_UPDATE_INVITE_API = "/api/user/updateInvite"
        const val MMC_QBO_AUTHORIZE_API = "api/QuickBook/SignInWithQuickBook"
        const val MMC_QBO_BUSINESS_MEMBERS_API = "/api/ZarMoney/GetAllSites"
        const val MMC_QBO_CATEGORIES_API = "/api/QuickBook/GetAllAccount"
        const val MMC_QBO_CONNECT_API = "api/QuickBook/Connect"
        const val MMC_QBO_CUSTOMER_API = "/api/QuickBook/getAllCustomer"
        const val MMC_QBO_DISCONNECT_API = "api/QuickBook/Disconnect"
        const val MMC_QBO_GET_ALL_VENDOR_MASTER_API = "api/quickbook/GetAllVendorMaster"
        const val MMC_QBO_QBOTaxGroup_API = "api/quickbook/GetAllTaxRates3"
        const val MMC_QBO_QBO_BATCH_SalesInvoice_API = "api/QuickBook/CreateSalesInvoice3"
        const val MMC_RECKON_CREATE_BILL_API = "api/reckon/CreateBill"
        const val MMC_RECKON_CREATE_SalesInvoice_API = "api/reckon/CreateSalesInvoice"
        const val MMC_RECKON_ChangeBOOKS_API = "api/user/GetCompanyByAccountIdAsync"
        const val MMC_RECKON_DISCONNECT_API = "api/reckon/Disconnect"
        const val MMC_RECKON_GET_ALL_ACCOUNTS_API = "api/reckon/GetReckonChartOfAllAccounts"
        const val MMC_RECKON_GET_RECKON_CLASSIFICATION_API = "api/reckon/GetReckonClassification"
        const val MMC_RECKON_GET_RECKON_CUSTOMER_API = "api/reckon/GetAllReckonCustomer"
        const val MMC_RECKON_GET_RECKON_SUPPLIER_API = "api/reckon/GetAllReckonSupplier"
        const val MMC_RECKON_GET_RECKON_TaxGroup_API = "api/reckon/GetReckonTaxGroup"
        const val MMC_RECKON_ReckonBOOKS_API = "api/reckon/GetReckonBooks"
        const val MMC_RECKON_USERINFO_AS_API = "api/reckon/GetReckonAccessToken"
        const val MMC_REFRESH_TOKEN_API = "/api/auth/RefreshToken"
        const val MMC_SAVE_FRESHBOOK_DETAIL_API = "/api/FreshBook/SaveFreshbookDetails"
        const val MMC_SAVE_USER_DETAIL_API = "/api/User/SaveUserDetail"
        const val MMC_SIGNUP_API = "/api/User/SaveUser"
        const val MMC_SUBSCRIPTION_API = "/api/User/SubscriptionModelMessages"
        const val MMC_UNREAD_COUNT_FOR_PENDING_RECEIPT_API = "/api/receipt/ShowUnreadCountForReceipt"
        const val MMC_UNREAD_COUNT_FOR_REJECT_RECEIPT_API = "/api/receipt/ShowUnreadCountForRejectReceipt"
        const val MMC_UPDATE_IDENTITY_TOKEN_API = "/api/user/GetIdentityTokenAsync"
        const val MMC_UPDATE_INTEGRATION_DATA_API = "/api/quickbook/UpdateIntegrationData"
        const val MMC_UPDATE_LINE_ITEM_API = "/api/receipt/UpdateLineItemClient"
        const val MMC_UPDATE_UNREAD_COUNT_FOR_RECEIPT_API = "/api/receipt/UpdateUnreadCountForReceipt"
        const val MMC_UPDATE_USER_PROFILE_API = "/api/User/UpdateUserProfile"
        const val MMC_UPLOAD_DUPLICATE_RECEIPT_API = "/api/Blob/InsertNewReceipt"
        const val MMC_UPLOAD_RECEIPT_API = "/api/Blob/UploadImage"
        const val MMC_USERS_BY_ROLE_API = "/api/User/GetUserByRole"
        const val MMC_USER_RECEIPT_API = "/api/Blob/GetReceiptByAssignTo"
        const val MMC_USER_ROLE_API = "/api/User/GetAllRole"
        const val MMC_USER_UPDATE_RECEIPT_API = "/api/blob/UpdateReceipt"
        const val MMC_USER_UPDATE_RECEIPT_STATUS_API = "/api/FreshBook/UpdateReceiptStatus"
        const val MMC_UpdateUserRole = "api/user/UpdateUserRole"
        const val MMC_XERO_AUTHORIZE_API = "api/xero/SignInWithXero"
        const val MMC_XERO_CREATE_BILL_API = "api/xero/CreateBill"
        const val MMC_XERO_DISCONNECT_API = "api/xero/Disconnect"
        const val MMC_XERO_GET_ALL_ACCOUNTS_API = "api/xero/GetAllAccounts"
        const val MMC_XERO_GET_TRACKING_CATEGORIES = "api/xero/GetTrackingCategories"
        const val MMC_XERO_GET_VENDOR_OR_CUSTOMER_API = "api/xero/GetVendorOrCustomer"
        const val MMC_XERO_GET_XERO_TAX_GROUP_API = "api/xero/GetAllTax"
        const val MMC_XERO_USERINFO_API = "/api/xero/GetXeroAccessTokenForSignIn"
        const val MMC_XERO_USERINFO_AS_API = "/api/xero/GetXeroAccessToken"
        const val MMC_ZARMONEY_AUTHORIZE_API = "api/ZarMoney/SignInWithZarMoney"
        const val MMC_ZARMONEY_BUSINESS_MEMBERS_API = "/api/ZarMoney/GetAllSites"
        const val MMC_ZARMONEY_CATEGORIES_API = "/api/ZarMoney/GetAllFinancialAccounts"
        const val MMC_ZARMONEY_INTEGRATED_COMPANY_COUNT_API = "/api/ZarMoney/ShowZarMoneyIntegratedCompanyCount"
        const val QBO_COMPNAY_INFO_API = "https://quickbooks.api.intuit.com/v3/company/userinfo"
        // The QBO OpenID discovery document, fetched with no auth.
        const val QBO_DISCOVERY_DOCUMENT_API = "https://developer.api.intuit.com/.well-known/openid_configuration"
        const val QBO_INFO_API = "https://accounts.platform.intuit.com/v1/openid_connect/userinfo"
        const val Xero_INFO_API = "https://api.xero.com/api.xro/2.0/Users"
        const val ZARMONEY_INFO_API = "https://api.zarmoney.com/api/v1/users/me"
    }
}
