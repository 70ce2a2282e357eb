/*
 * Wraps each backend call the app makes in a one-line function. Each function picks a Retrofit
 * client, builds an ApiInterface proxy and invokes the matching interface method with the caller's
 * arguments unchanged. A few functions go straight to external services (FreshBooks, ZarMoney,
 * Intuit QuickBooks, Xero and Google reCAPTCHA), passing a literal base URL to a host-specific
 * RetrofitClient factory; all the others use getMMCHostClient, which takes no URL. Nothing is
 * stored here: every call asks RetrofitClient for a client and calls create again, so any reuse of
 * clients is left to RetrofitClient. Return types come from ApiInterface, and no function here
 * runs, retries or catches a request, so callers own threading and failure handling.
 */
package com.calreria.mmcreceipt.apis

import com.calreria.mmcreceipt.model.ActiveInactiveReq
import com.calreria.mmcreceipt.model.AuthorizeWithFreshBooksRequest
import com.calreria.mmcreceipt.model.AuthorizeWithXeroRequest
import com.calreria.mmcreceipt.model.AuthorizeWithZarMoneyRequest
import com.calreria.mmcreceipt.model.ChangeBookModel
import com.calreria.mmcreceipt.model.ChangePasswordRequest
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
import com.calreria.mmcreceipt.model.CreateZarMoneyBillRequest
import com.calreria.mmcreceipt.model.CreateZarMoneyExpenseRequest
import com.calreria.mmcreceipt.model.FreshBookUserDetailByEmailIDIntegrationReq
import com.calreria.mmcreceipt.model.FreshBooksInvoiceRequest
import com.calreria.mmcreceipt.model.FreshBooksSignupRequestAS
import com.calreria.mmcreceipt.model.FreshBooksTokenRequest
import com.calreria.mmcreceipt.model.InsertMMCQBDConnectionRequest
import com.calreria.mmcreceipt.model.InsertNewReceiptRequest
import com.calreria.mmcreceipt.model.InsertSuggestionRequest
import com.calreria.mmcreceipt.model.InviteMemberRequest
import com.calreria.mmcreceipt.model.InviteclientlistRequest
import com.calreria.mmcreceipt.model.LineItem
import com.calreria.mmcreceipt.model.LoginRequest
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteDetailRequest
import com.calreria.mmcreceipt.model.PartnerPracticeInsertInviteRequest
import com.calreria.mmcreceipt.model.PartnerPraticeUpdateInviteRequest
import com.calreria.mmcreceipt.model.ReceiptModel
import com.calreria.mmcreceipt.model.RefreshTokenRequest
import com.calreria.mmcreceipt.model.SaveFreshBooksDetailsRequest
import com.calreria.mmcreceipt.model.SaveUserDetailRequest
import com.calreria.mmcreceipt.model.SignupRequest
import com.calreria.mmcreceipt.model.TokenIdentityModel
import com.calreria.mmcreceipt.model.UpdateIntegrationDataRequest
import com.calreria.mmcreceipt.model.UpdateNoteRequest
import com.calreria.mmcreceipt.model.UpdateReceiptStatusRequest
import com.calreria.mmcreceipt.model.XeroDisconnectRequest

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no instance state and is never instantiated by its own code; callers reach every function
 * through the companion object, as in ApiConnection.login(body).
 */
class ApiConnection {
    /**
     * Every member is an expression-bodied function, so its return type is inferred from the
     * ApiInterface method it calls. Changing a return type or signature in ApiInterface changes
     * what callers of this file receive, even though nothing here is edited.
     */
    companion object {
        /**
         * The token request is sent exactly as the caller built it in FreshBooksTokenRequest; no
         * grant type, client id or redirect value is added here.
         */
        fun getFreshBooksAccessToken(body: FreshBooksTokenRequest) =
                RetrofitClient.getFreshBookHostClient("https://api.freshbooks.com")
                        .create(ApiInterface::class.java)
                        .getFreshBooksAccessToken(body)


        /**
         * bearerToken is forwarded unchanged, so the caller must supply the header value in
         * whatever form ApiInterface expects, including any scheme prefix.
         */
        fun getFreshBooksUserDetail(bearerToken: String) =
                RetrofitClient.getFreshBookHostClient("https://api.freshbooks.com")
                        .create(ApiInterface::class.java)
                        .getFreshBooksUserDetail(bearerToken)

        /**
         * Forwards the five OAuth 2.0 authorization-code exchange fields in the order grantType,
         * clientId, clientSecret, code, redirectUri. All five are String, so swapping two
         * arguments still compiles but sends the wrong values; argument order is the only guard.
         */
        fun getZarMonenyAccessToken(
                grantType: String,
                clientId: String,
                clientSecret: String,
                code: String,
                redirectUri: String
        ) =
                RetrofitClient.getZarMoneyHostClient("https://api.zarmoney.com")
                        .create(ApiInterface::class.java)
                        .getZarMoneyToken(grantType, clientId, clientSecret, code, redirectUri)

        /**
         * Uses the same ZarMoney client factory and base host as the token exchange above; the
         * token string goes to getZarMoneyUserDetails untouched.
         */
        fun getZarMoneyUserDetail(bearerToken: String) =
                RetrofitClient.getZarMoneyHostClient("https://api.zarmoney.com")
                        .create(ApiInterface::class.java)
                        .getZarMoneyUserDetails(bearerToken)

        /**
         * Takes no arguments. The base passed to the Intuit client here is the discovery document
         * address itself, rather than the bare QuickBooks host used by getQBOToken and the calls
         * after it, so the interface method's path is resolved against that longer address.
         */
        fun getQBODISDOC() =
                RetrofitClient.getQBOHostClient("https://developer.api.intuit.com/.well-known/openid_configuration")
                        .create(ApiInterface::class.java)
                        .getQBODISDOC()


        /**
         * Same five-field code exchange as getZarMonenyAccessToken, but against the QuickBooks API
         * host and the QBO client factory; all parameters are String, so keeping the order
         * grantType, clientId, clientSecret, code, redirectUri is up to the caller.
         */
        fun getQBOToken(
                grantType: String,
                clientId: String,
                clientSecret: String,
                code: String,
                redirectUri: String
        ) =
                RetrofitClient.getQBOHostClient("https://quickbooks.api.intuit.com")
                        .create(ApiInterface::class.java)
                        .getQBOToken(grantType, clientId, clientSecret, code, redirectUri)

        /**
         * Sends only the bearer token; which user is described is decided by the token itself, not
         * by any identifier passed here.
         */
        fun getQBOUserDetails(bearerToken: String) =
                RetrofitClient.getQBOHostClient("https://quickbooks.api.intuit.com")
                        .create(ApiInterface::class.java)
                        .getQBOUserDetails(bearerToken)

        /**
         * The caller supplies contentType, the bearer token and url; this wrapper fixes only the
         * QuickBooks base host. Any company identifier has to be carried inside url, because there
         * is no separate parameter for it.
         */
        fun getQBOComapnyDetails(contentType: String, bearerToken: String, url: String) =
                RetrofitClient.getQBOHostClient("https://quickbooks.api.intuit.com")
                        .create(ApiInterface::class.java)
                        .getQBOCompanyDetails(contentType, bearerToken, url)

        /**
         * Xero's exchange takes one authorization string in place of separate clientId and
         * clientSecret arguments. The caller builds that string before the call; grantType, code
         * and redirectUri follow it in that order.
         */
        fun getXeroToken(
                authorization: String,
                grantType: String,
                code: String,
                redirectUri: String
        ) =
                RetrofitClient.getXeroHostClient("https://api.xero.com")
                        .create(ApiInterface::class.java)
                        .getXeroToken(authorization, grantType, code, redirectUri)

        /**
         * Forwards the authorization string unchanged to the Xero host client; no token refresh or
         * header formatting happens here.
         */
        fun getXeroUserDetails(authorization: String) =
                RetrofitClient.getXeroHostClient("https://api.xero.com")
                        .create(ApiInterface::class.java)
                        .getXeroUserDetails(authorization)

        fun getXeroUserDetail(bearerToken: String) =
                RetrofitClient.getZarMoneyHostClient("https://api.xero.com")
                        .create(ApiInterface::class.java)
                        .getZarMoneyUserDetails(bearerToken)

        /**
         * From here on, apart from verifyCaptcha, every function targets the app's own backend
         * through getMMCHostClient. That factory is given no URL, so the base address for all
         * these calls is fixed inside RetrofitClient.
         */
        fun authorizeWithFreshBooks(body: AuthorizeWithFreshBooksRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .authorizeWithFreshBooks(body)

        /**
         * emailId may be null and is forwarded as is; this wrapper adds no check or default.
         */
        fun getCompanyDetailsByEmailId(
                emailId: String?
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getCompanyDetailsByEmailId(emailId)

        /**
         * companyId is a non-null Int here, unlike the nullable id taken by getCompanyByBusinessId
         * just below.
         */
        fun freshBooksAuthCheck(
                companyId: Int
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .freshBooksAuthCheck(companyId)

        /**
         * A null businessId is passed through unchanged, so what a null lookup returns is up to
         * the interface annotation and the server.
         */
        fun getCompanyByBusinessId(
                businessId: Int?
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getCompanyByBusinessId(businessId)

        fun saveFreshBooksDetails(body: SaveFreshBooksDetailsRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .saveFreshBooksDetails(body)

        /**
         * The body goes out whole; which integration fields change is decided by the contents of
         * UpdateIntegrationDataRequest and the server, not by this function.
         */
        fun updateIntegrationData(body: UpdateIntegrationDataRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .updateIntegrationData(body)

        /**
         * createAccount and addClient further down take the same SignupRequest type but call
         * different interface methods, so the same body can reach two endpoints depending on which
         * wrapper is used.
         */
        fun createAccount(body: SignupRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .createAccount(body)

        /**
         * Takes a FreshBooksSignupRequestAS body rather than SignupRequest, so its fields are set
         * by a different model than createAccount.
         */
        fun createAccountFromAS(body: FreshBooksSignupRequestAS) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .createAccountFromAS(body)

        /**
         * login and loginNew take the same LoginRequest and differ only in the interface method
         * they call; the caller picks the endpoint by picking the function.
         */
        fun login(body: LoginRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .login(body)

        fun loginNew(body: LoginRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .loginNew(body)

        /**
         * Both identifiers are nullable and forwarded in the order emailId, companyId.
         */
        fun getUserDetailByEmailIdCompanyId(emailId: String?, companyId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getUserDetailByEmailIdCompanyId(emailId, companyId)

        /**
         * Looks a user up from a request body, whereas getUserDetailByEmailIdCompanyId above
         * passes its two identifiers as separate arguments.
         */
        fun getUserDetailByEmailIdIntegrationOnLoginAPI(body : FreshBookUserDetailByEmailIDIntegrationReq) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getUserDetailByEmailIdIntegrationOnLoginAPI(body)

        fun getCompanyByLoggedInCompanyId(companyId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getCompanyByLoggedInCompanyId(companyId)

        /**
         * Takes only a non-null email string; the reset itself happens on the server.
         */
        fun forgotPassword(email: String) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .forgotPassword(email)

        fun changePassword(body: ChangePasswordRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .changePassword(body)

        /**
         * One function covers both directions: isDelete chooses the operation, and companyId may
         * be null.
         */
        fun deleteOrReinstateAccount(isDelete: Boolean, companyId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .deleteOrReinstateAccount(isDelete, companyId)

        /**
         * Most form fields arrive already wrapped as RequestBody, including flags such as
         * isExpense and isBankStatement, so callers must encode them as text bodies themselves.
         * receiptType is a plain String and companyId a plain Int, so those two travel by whatever
         * annotation ApiInterface gives them. files and userId are the only nullable inputs. All
         * sixteen arguments go through positionally in the same order, so any new field must be
         * added at the same position in both the signature and the interface call.
         */
        fun uploadReceipt(
                files: List<MultipartBody.Part>?, userId: RequestBody?, createdBy: RequestBody, assignTo: RequestBody,
                isExpense: RequestBody, isSalesInvoice: RequestBody, isBankStatement: RequestBody, IsOnlyOCRAndStorage: RequestBody,
                InstitutionName: RequestBody, BankStatementUrl: RequestBody, SpecialInstruction: RequestBody,Password: RequestBody, StatementType: RequestBody, receiptType:String,companyId: Int,receiptDescription: RequestBody
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .uploadReceipt(
                                files, userId, createdBy, assignTo, isExpense, isSalesInvoice, isBankStatement, IsOnlyOCRAndStorage,
                                InstitutionName, BankStatementUrl,SpecialInstruction,Password,StatementType,receiptType,companyId,receiptDescription
                        )

        /**
         * Sends a list of receipts together with one receiptType for the whole batch; an empty
         * list is forwarded without a check.
         */
        fun insertNewReceipt(
                body: List<InsertNewReceiptRequest>, receiptType: String
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .insertNewReceipt(body,receiptType)

        fun inviteMember(body: InviteMemberRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .inviteMember(body)

        /**
         * Takes the same InviteMemberRequest type as inviteMember but calls inviteaccountant on
         * the interface, so the same body reaches a different endpoint.
         */
        fun InviteAccountants(body: InviteMemberRequest) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java).inviteaccountant(body)

        /**
         * Calls the same inviteMember interface method with the same body type as inviteMember
         * above, so both functions send the same request.
         */
        fun inviteMembercompany(body: InviteMemberRequest) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .inviteMember(body)

        /**
         * The active or inactive choice travels inside ActiveInactiveReq; no separate flag is
         * passed here.
         */
        fun activeInactiveMember(body: ActiveInactiveReq) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .activeInactiveMember(body)

        fun saveUserDetails(body: SaveUserDetailRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .saveUserDetails(body)

        /**
         * The three getAll lookups below take no arguments, so their results depend only on the
         * server and on whatever headers RetrofitClient adds.
         */
        fun getAllCountries() =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getAllCountries()

        fun getAllIntegrationPlatforms() =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getAllIntegrationPlatforms()

        fun getAllCommunicationPlatforms() =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getAllCommunicationPlatforms()

        /**
         * Profile fields go as three separate non-null Strings rather than a request body, in the
         * order emailId, address, country.
         */
        fun updateUserProfile(emailId: String, address: String, country: String) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .updateUserProfile(emailId, address, country)


        fun getUserRoles() =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getUserRoles()

        /**
         * Argument order is companyId then emailId, the reverse of
         * getUserDetailByEmailIdCompanyId.
         */
        fun getPassCodeByEmailIdandComapnyId(companyId: Int, emailId: String?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getPassCodeByEmailIdandComapnyId(companyId, emailId)

        /**
         * createdBy may be null and is forwarded unchanged.
         */
        fun getUsersByRole(createdBy: String?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getUsersByRole(createdBy)

        /**
         * Takes no filter at all, while getUserReceipt below narrows the request to one emailId.
         */
        fun getAllReceipt() =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getAllReceipt()

        fun getUserReceipt(emailId: String) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getUserReceipt(emailId)

        /**
         * The receipt-id functions that follow accept a nullable Int and forward it unchanged;
         * none of them checks for null before the request is built.
         */
        fun getReceiptById(receiptId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getReceiptById(receiptId)

        fun getReceiptsImageUrlsByReceiptId(receiptId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getReceiptsImageUrlsByReceiptId(receiptId)

        fun deleteReceiptById(receiptId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .deleteReceiptById(receiptId)

        /**
         * Takes a list so that one call can delete one receipt or several; an empty list is still
         * sent.
         */
        fun deleteSingleOrMultipleReceipt(body: List<ReceiptModel>) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .deleteSingleOrMultipleReceipt(body)

        /**
         * One isArchived flag applies to every receipt in the list, so mixed archive and unarchive
         * changes need two calls.
         */
        fun archivedOrUnarchivedReceipt(isArchived: Boolean, body: List<ReceiptModel>) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .archivedOrUnarchivedReceipt(isArchived, body)

        /**
         * Forwards ten arguments positionally. pageno is a plain Int, the three type flags
         * isSalesInvoice, isExpense and isBankStatement are adjacent Booleans, and sortByType and
         * sortBy are nullable. Adjacent Booleans swapped by a caller still compile, so their order
         * must match the interface declaration.
         */
        fun getCompanyReceipt(
                companyId: Int, status: String, pageno: Int
                , isArchived: Boolean, emailId: String?, isSalesInvoice: Boolean, isExpense: Boolean, isBankStatement: Boolean,
                sortByType: String?,sortBy: String?
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getCompanyReceipt(companyId, status, pageno, isArchived, emailId, isSalesInvoice, isExpense, isBankStatement,sortByType,sortBy)

        /**
         * Sends emailId as well as the body, while updateUserReceiptData below sends the same
         * UpdateReceiptStatusRequest type without an email.
         */
        fun updateUserReceipt(emailId: String,body: UpdateReceiptStatusRequest) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .updateUserReceipt(emailId,body)

        fun updateUserReceiptData(body: UpdateReceiptStatusRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .updateUserReceiptData(body)

        /**
         * The lookups from here to getReckonTaxGroupApi each take only a non-null companyId; the
         * integration they query is chosen by the interface method, not by an argument.
         */
        fun getFreshBooksCategories(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getFreshBooksCategories(companyId)

        fun getFreshBooksCustomers(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getFreshBooksCustomers(companyId)
              /**
               * Calls getFreshBooksVendorsList, while the next function calls
               * getFreshBooksVendorsListInvoice with the same single companyId.
               */
              fun getFreshBooksVendorsList(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getFreshBooksVendorsList(companyId)

        fun getFreshBooksVendorsListInvoice(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getFreshBooksVendorsListInvoice(companyId)


        fun getReckonCustomers(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonCustomers(companyId)
        fun getReckonVendors(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonVendors(companyId)

        fun getReckonTaxGroupApi(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonTaxGroupApi(companyId)

        /**
         * user_type and emailId may be null and are forwarded in that order after companyId.
         */
        fun getFreshBooksBusinessMembers(companyId: Int, user_type: String?, emailId: String?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getFreshBooksBusinessMembers(companyId, user_type, emailId)

        /**
         * Forwards eight arguments in order. canPushFreshBooksBill, extra and extraFlag are
         * nullable; the rest are required. businessId is a nullable Int while accountId is a
         * String.
         */
        fun updateFreshbookBusinessAccountId(accountId: String, businessId: Int?, freshBooksBusinessName: String, companyId: Int, isSelected: Boolean, canPushFreshBooksBill: Boolean?, extra: String?,extraFlag: Boolean?) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                        .updateFreshbookBusinessAccountId(accountId, businessId, freshBooksBusinessName, companyId, isSelected, canPushFreshBooksBill, extra,extraFlag)
        /**
         * Has exactly the same parameter list as updateFreshbookBusinessAccountId and differs only
         * in calling updateFreshbookBusinessAccountIdReckon on the interface.
         */
        fun updateFreshbookBusinessAccountIdReckon(accountId: String, businessId: Int?, freshBooksBusinessName: String, companyId: Int, isSelected: Boolean, canPushFreshBooksBill: Boolean?, extra: String?,extraFlag: Boolean?) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .updateFreshbookBusinessAccountIdReckon(accountId, businessId, freshBooksBusinessName, companyId, isSelected, canPushFreshBooksBill, extra,extraFlag)
        /**
         * A single expense needs five values: companyId, url, the isBiilable flag, docId and the
         * request body, forwarded in that order.
         */
        fun createFreshBooksExpense(companyId: Int, url: String, isBiilable: Boolean, docId: Int, body: CreateExpenseRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .createFreshBooksExpense(companyId, url, isBiilable, docId, body)

        /**
         * Takes five parallel lists. This wrapper does not check that they have the same length,
         * so any pairing of entries by position is left to the server. For example, three expenses
         * come with three entries in each of companyId, url, isBiilable and docId only if the
         * caller builds them that way.
         */
        fun createFreshBooksBatchExpenses(companyId: List<Int>, url: List<String>, isBiilable: List<Boolean>, docId: List<Int>, body: List<CreateExpenseRequest>) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .createFreshBooksBatchExpenses(companyId, url, isBiilable, docId, body)

        /**
         * Each CreateMultipleExpenseRequest carries its own data, so no separate companyId or
         * parallel lists are passed.
         */
        fun createFreshBooksBatchMultiExpenses(body: List<CreateMultipleExpenseRequest>) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .createFreshBooksBatchMultiExpenses(body)

        /**
         * One companyId covers every bill in the list, so bills for different companies need
         * separate calls; the same holds for the sales-invoice batch below.
         */
        fun createFreshBooksBatchMultiBill(companyId: Int,body: List<CreateBillRequest>) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .createFreshBooksBatchMultiBill(companyId,body)

        fun createFreshBooksBatchSalesInvoice(companyId: Int,body: List<FreshBooksInvoiceRequest>) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .createFreshBooksBatchSalesInvoice(companyId,body)

        /**
         * Takes only companyId and forwards it unchanged.
         */
        fun getUsersByCreatedBy(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getUsersByCreatedBy(companyId)

        /**
         * The user lookups below differ in key: a non-null Int userId here, a nullable emailId in
         * getUserDetailsByEmailId.
         */
        fun getUserDetailsByUserId(userId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getUserDetailsByUserId(userId)

        fun getUserDetailsByEmailId(emailId: String?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getUserDetailsByEmailId(emailId)

        fun getDefaultCurrencyForCompany(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getDefaultCurrencyForCompany(companyId)

        fun getAllCurrency() =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getAllCurrency()

        /**
         * Nine arguments are forwarded positionally; createdby and role may be null. The trailing
         * comma after isBankStatement is allowed by Kotlin and has no effect. Unlike
         * getCompanyReceipt there is no page or sort argument.
         */
        fun getSearchReceipt(
                status: String,
                searchVal: String,
                createdby: String?,
                isArchived: Boolean,
                role: String?,
                companyId: Int,
                isSalesInvoice: Boolean,
                isExpense: Boolean,
                isBankStatement: Boolean,
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getSearchReceipt(status, searchVal, createdby, isArchived, role, companyId, isSalesInvoice, isExpense, isBankStatement)


        /**
         * emailId may be null while companyId is required.
         */
        fun getSubscriptionInfo(emailId: String?, companyId: Int) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getSubscriptionInfo(emailId, companyId)

        /**
         * Takes the same three type flags as getCompanyReceipt, in the order isSalesInvoice,
         * isExpense, isBankStatement.
         */
        fun getPendingReceiptUnreadCount(companyId: Int, emailId: String?, isSalesInvoice: Boolean, isExpense: Boolean, isBankStatement: Boolean) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getPendingReceiptUnreadCount(companyId, emailId, isSalesInvoice, isExpense, isBankStatement)

        /**
         * Takes no type flags, unlike getPendingReceiptUnreadCount just above.
         */
        fun getRejectReceiptUnreadCount(companyId: Int, emailId: String?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getRejectReceiptUnreadCount(companyId, emailId)

        /**
         * receiptId may be null and is forwarded as is.
         */
        fun updateUnreadCountReceipt(receiptId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .updateUnreadCountReceipt(receiptId)

        /**
         * The partner-practice invite functions that follow each pass their arguments straight to
         * the like-named interface method.
         */
        fun partnerPraticeInsertInvite(body: PartnerPracticeInsertInviteRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .partnerPraticeInsertInvite(body)

        /**
         * All five values may be null and go in the order targetEmail, fName, lName, sourceEmail,
         * inviteId.
         */
        fun partnerPraticeSendInviteByPartner(targetEmail: String?,fName: String?,lName: String?,sourceEmail: String?,inviteId: Int?) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .partnerPraticeSendInviteByPartner(targetEmail,fName,lName,sourceEmail,inviteId)

        fun partnerPraticePendingInvite(accountantEmail: String?) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .partnerPraticePendingInvite(accountantEmail)

        fun partnerPraticeUpdateInvite(body: PartnerPraticeUpdateInviteRequest) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .partnerPraticeUpdateInvite(body)

        fun partnerPraticeDeleteInvite(id: Int?) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .partnerPraticeDeleteInvite(id)

        /**
         * Sends a list of detail records in one call; an empty list is forwarded.
         */
        fun partnerPraticeInsertInviteDetail(body: List<PartnerPracticeInsertInviteDetailRequest>) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .partnerPraticeInsertInviteDetail(body)

        fun partnerPraticeGetPendingInviteDetail(inviteId: Int?) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .partnerPraticeGetPendingInviteDetail(inviteId)

        /**
         * Takes a list of InviteMemberRequest, whereas inviteMember and InviteAccountants send one
         * request each.
         */
        fun partnerPraticeInviteAccountants(body: List<InviteMemberRequest>) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .partnerPraticeInviteAccountants(body)

        /**
         * Takes no arguments; the configuration returned depends only on the server.
         */
        fun getAppConfig() =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getAppConfig()

        /**
         * insertLineItem and updateLineItem both send a whole LineItem; the update relies on the
         * body to identify the row, since no separate id is passed.
         */
        fun insertLineItem(body: LineItem) =
         RetrofitClient.getMMCHostClient()
            .create(ApiInterface::class.java)
            .insertLineItem(body)

        /**
         * Line items are fetched by their receipt's id, while deleteLineItem below takes the line
         * item's own id; both may be null.
         */
        fun getLineItem(receiptId: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getLineItem(receiptId)

        fun updateLineItem(body: LineItem) =
            RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .updateLineItem(body)

        fun deleteLineItem(id: Int?) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .deleteLineItem(id)

        /**
         * The refresh goes to the app's backend, not to any accounting platform host, and the body
         * is sent as built by the caller.
         */
        fun refreshAccessToken(body: RefreshTokenRequest) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .refreshAccessToken(body)

        /**
         * Sends a TokenIdentityModel body and returns whatever the interface declares; no token is
         * stored here.
         */
        fun getIdentityToken(body: TokenIdentityModel) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getIdentityToken(body)

        /**
         * The ZarMoney functions from here on go through the app's backend, not the ZarMoney host
         * used by the token and user-detail calls above.
         */
        fun getZarMoneyBusinessMembers(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getZarMoneyBusinessMembers(companyId)


        fun getZarMoneyCategories(
            companyId: Int
        ) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getZarMoneyCategories(companyId)

        /**
         * One companyId covers the whole batch of expenses; the bills batch below follows the same
         * shape.
         */
        fun createZarMoneyBatchMultiExpenses(companyId: Int,body: List<CreateZarMoneyExpenseRequest>) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .createZarMoneyBatchMultiExpenses(companyId, body)


        fun createZarMoneyBatchMultiBills(companyId: Int,body: List<CreateZarMoneyBillRequest>) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .createZarMoneyBatchMultiBills(companyId, body)

        /**
         * All three arguments are required Strings and go in the order companyName, emailId,
         * integrationWith.
         */
        fun showZarMoneyIntegratedCompanyCount(companyName: String,emailId: String,integrationWith: String) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .showZarMoneyIntegratedCompanyCount(companyName, emailId, integrationWith)

        /**
         * Sends an AuthorizeWithZarMoneyRequest body to the backend, not to the ZarMoney host.
         */
        fun authorizeWithZarmoney(body: AuthorizeWithZarMoneyRequest) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .authorizeWithZarmoney(body)

        fun getQBOCustomers(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getQBOCustomers(companyId)

        /**
         * supplier is a required Boolean forwarded after companyId.
         */
        fun getXeroVendorCustomers(companyId: Int,supplier: Boolean) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getXeroVendorCustomers(companyId,supplier)



        /**
         * Calls getQuickBookVendor, while the next function calls getQuickBookVendorINvoice with
         * the same companyId.
         */
        fun getQuickBookVendor(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getQuickBookVendor(companyId)
        fun getQuickBookVendorINvoice(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getQuickBookVendorINvoice(companyId)

        fun getQBOCategories(
            companyId: Int
           ) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getQBOCategories(companyId)

        /**
         * The QBO batch functions take one companyId and a list; expenses and bills use different
         * request types.
         */
        fun createQBOBatchMultiExpenses(companyId: Int,body: List<CreateQBOExpenseRequest>) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .createQBOBatchMultiExpenses(companyId, body)


        fun createQBOBatchMultiBills(companyId: Int,body: List<CreateQBOBillRequest>) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .createQBOBatchMultiBills(companyId, body)

        /**
         * Uses the same CreateQBOBillRequest body type as createQBOBatchMultiBills but calls the
         * desktop interface method.
         */
        fun createQBODesktopBatchMultiBills(companyId: Int,body: List<CreateQBOBillRequest>) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .createQBODesktopBatchMultiBills(companyId, body)

        /**
         * Takes an AuthorizeWithZarMoneyRequest body, the same type as authorizeWithZarmoney, and
         * sends it to authorizeWithQBO.
         */
        fun authorizeWithQBO(body: AuthorizeWithZarMoneyRequest) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .authorizeWithQBO(body)

        /**
         * code may be null while companyId is required; both are forwarded unchanged.
         */
        fun connectWithQBO(code: String?,companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .connectWithQBO(code, companyId)

        /**
         * Needs only companyId; no token or code is passed.
         */
        fun disconnectWithQBO(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .disconnectWithQBO(companyId)

        /**
         * The three code-exchange helpers below each forward one non-null code string to the
         * backend under different interface methods.
         */
        fun getXeroUserTokenInfo(code: String) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getXeroUserTokenInfo(code)

        fun getReckonUserTokenASInfo(code: String) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonUserTokenASInfo(code)

        fun getXeroUserTokenASInfo(code: String) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getXeroUserTokenASInfo(code)
        
        /**
         * authorizeWithXero and disconnectWithXero take the same AuthorizeWithXeroRequest type, so
         * one body model serves both operations.
         */
        fun authorizeWithXero(body: AuthorizeWithXeroRequest) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .authorizeWithXero(body)

        fun getXeroAccounts(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getXeroAccounts(companyId)

        fun getXeroTrackingCategories(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getXeroTrackingCategories(companyId)

        fun getReckonAccounts(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonAccounts(companyId)

        /**
         * isSupplier is forwarded after companyId, matching the shape of getXeroVendorCustomers
         * above.
         */
        fun getXeroVendors(companyId: Int,isSupplier: Boolean) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getXeroVendors(companyId,isSupplier)

        /**
         * The Xero and Reckon batch functions below take only a list; any company reference has to
         * travel inside the request objects.
         */
        fun createXeroBatchMultiBills(body: List<CreateXeroBillRequest>) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .createXeroBatchMultiBills(body)

        fun createReckonSalesInvoice(body: List<CreateReckonSalesinvoiceRequest>) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .createReckonSalesInvoice(body)

        fun createReckonBatchMultiBills(body: List<CreateReckonBillRequest>) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .createReckonBatchMultiBills(body)

        fun disconnectWithXero(body: AuthorizeWithXeroRequest) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .disconnectWithXero(body)

        /**
         * Needs only companyId, forwarded to getReckonMultipleBooks.
         */
        fun getReckonMultipleBooks(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonMultipleBooks(companyId)

        fun disconnectWithRECKON(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .disconnectWithRECKON(companyId)
      
        /**
         * Sends a ChangeBookModel body to getReckonChangeBooks.
         */
        fun getReckonChangeBooks(body: ChangeBookModel) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonChangeBooks(body)

        fun createQBOBatchMultiSalesInvoice(companyId: Int,body: List<CreateQBOSalesInvoiceRequest>) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .createQBOBatchMultiSalesInvoice(companyId,body)

        /**
         * isExpenseOrBill is forwarded after companyId; the Xero tax lookup below takes no such
         * flag.
         */
        fun getQBOTaxGroupApi(companyId: Int,isExpenseOrBill: Boolean) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getQBOTaxGroupApi(companyId,isExpenseOrBill)

        fun getXeroTaxGroupApi(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .getXeroTaxGroupApi(companyId)

        /**
         * Manual invoices and bills use different body types, CreateReceiptModel and
         * CreateReceiptBillModel.
         */
        fun CreateManualInvoice(body: CreateReceiptModel) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .CreateManualInvoice(body)

        fun createManualBill(body: CreateReceiptBillModel) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .createManualBill(body)

        /**
         * The three MMC lookups below each take only a required companyId.
         */
        fun getMMCDefaultCategory(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getMMCDefaultCategory(companyId)

        fun getMMCPaymentAccount(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getMMCPaymentAccount(companyId)

        fun getMMCGetAllClass(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getMMCGetAllClass(companyId)

        /**
         * Sends a list of note updates so several receipts can be changed in one call; an empty
         * list is forwarded.
         */
        fun singleMultipleReceiptNote(body: List<UpdateNoteRequest>) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .singleMultipleReceiptNote(body)

        /**
         * The client list is requested with a body rather than query-style arguments.
         */
        fun getClientsList(body: InviteclientlistRequest) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getClientsList(body)

        fun addClient(body: SignupRequest) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .addClient(body)

        /**
         * id may be null and is forwarded as is.
         */
        fun deleteClients(id: Int?) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .deleteClients(id)

        fun verifyCaptcha(secret: String,response: String) =
            RetrofitClient.getGoogleRecaptchaClient("https://www.google.com/")
                .create(ApiInterface::class.java)
                .verifyCaptcha(secret,response)

        fun getAllBank(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getAllBank(companyId)

        /**
         * bankId may be null; the statement-format function below takes the same nullable id.
         */
        fun getAllBankById(bankId: Int?) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getAllBankById(bankId)

        /**
         * Forwards bankId to getAllStatementBankById on the interface.
         */
        fun getAllStatementFormat(bankId: Int?) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getAllStatementBankById(bankId)

        fun getReckonClassificationCategories(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getReckonClassificationCategories(companyId)

        /**
         * Sends an InsertSuggestionRequest body unchanged.
         */
        fun insertSuggestion(body: InsertSuggestionRequest) =
              RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .insertSuggestion(body)

        /**
         * Only roleId is nullable; all five values are Strings, including companyId, which is an
         * Int in most other functions here, so callers convert it before the call.
         */
        fun updateROle(userId: String, roleId: String?, Role: String, companyId: String, EmailId: String) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .updateRole(userId, roleId, Role, companyId, EmailId)

        /**
         * status is a required String forwarded after companyId.
         */
        fun pendingInvitation(companyId: Int,status: String) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .pendingInvitation(companyId, status)

        /**
         * Sends an InsertMMCQBDConnectionRequest body to the like-named interface method.
         */
        fun getInsertMMCQBDConnectionRequest(body: InsertMMCQBDConnectionRequest) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getInsertMMCQBDConnectionRequest(body)

        fun getMMCGETQuickbookDesktopCategory(companyId: Int) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getMMCGETQuickbookDesktopCategory(companyId)

        fun getQuickBooksDesktopCustomer(companyId: Int) =
            RetrofitClient.getMMCHostClient()
                .create(ApiInterface::class.java)
                .getQuickBooksDesktopCustomer(companyId)

        /**
         * companyId may be null while selectedAccountId is required; both are forwarded in that
         * order.
         */
        fun getMMCGetIsCompanyConnectedOnce(companyId: Int?,selectedAccountId: String) =
                RetrofitClient.getMMCHostClient()
                    .create(ApiInterface::class.java)
                    .getMMCGetIsCompanyConnectedOnce(companyId,selectedAccountId)

        /**
         * Takes an XeroDisconnectRequest body, a different type from the AuthorizeWithXeroRequest
         * used by disconnectWithXero.
         */
        fun MMCXeroDisConnect(
                body: XeroDisconnectRequest
        ) =
                RetrofitClient.getMMCHostClient()
                        .create(ApiInterface::class.java)
                        .MMCXeroDisConnect(body)


    }
}
