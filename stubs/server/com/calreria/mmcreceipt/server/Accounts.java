// Stands in for the app server's account endpoints: login (Auth/Authenticate), company-scoped
// identity tokens, token refresh, user and company look-ups, deleting/reinstating a company,
// forgotten passwords, the app configuration and the subscription answer. Each checks what it is
// given against State and answers with the JSON names of the app's models (model/*.kt).
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.Server.Reply;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Membership;
import com.calreria.mmcreceipt.server.State.Subscription;
import com.calreria.mmcreceipt.server.State.Token;
import com.calreria.mmcreceipt.server.State.User;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Accounts {
    static final long DAY = 24L * 60 * 60 * 1000;

    static void register(Server s) {
        State st = s.state;
        s.route("POST", "/api/Auth/Authenticate", false, c -> authenticate(st, c));
        s.route("POST", "/api/auth/RefreshToken", false, c -> refresh(st, c));
        s.route("POST", "/api/User/ForgotPassword", false, c -> forgotPassword(st, c));
        s.route("POST", "/api/user/GetIdentityTokenAsync", true, c -> identityToken(st, c));
        s.route("GET", "/api/User/GetUserDetailByEmailIdCompanyId", true, c -> userDetail(st, c));
        s.route("GET", "/api/user/GetUserByEmailId", true, c -> usersByEmail(st, c));
        s.route("GET", "/api/Freshbook/GetCompanyDetailsByEmailId", true, c -> companiesOf(st, st.user(c.q("emailId"))));
        s.route("POST", "/api/user/DeleteOrReinstateAccount", true, c -> deleteOrReinstate(st, c));
        s.route("GET", "/api/user/getAppConfigration", true, c -> appConfig(st));
        s.route("GET", "/api/User/SubscriptionModelMessages", true, c -> subscription(st, c));
    }

    // POST /api/Auth/Authenticate  LoginRequest → SignupLoginResponseNew
    static Object authenticate(State st, Call c) {
        Map<String, Object> r = new LinkedHashMap<>();
        User u = st.user(c.b("UserName"));
        String password = c.b("Password");
        if (u == null || password == null || !password.equals(u.password)) {
            r.put("success", false);
            r.put("message", "Invalid email or password.");
            return r;
        }
        List<Map<String, Object>> companies = companiesOf(st, u);
        if (companies.isEmpty()) {
            r.put("success", false);
            r.put("message", "Your account is not linked to any company.");
            return r;
        }
        u.registrationId = c.b("RegistrationId");
        u.mobileDeviceType = c.b("MobileDeviceType");
        u.appVersion = c.b("AppVersion");
        Company first = st.company(st.memberships(u).get(0).companyId);
        Token t = st.issueTokens(u.emailId, null);
        r.put("success", true);
        r.put("message", "Login successful.");
        r.put("access_token", t.accessToken);
        r.put("refresh_token", t.refreshToken);
        r.put("emailId", u.emailId);
        r.put("registrationId", u.registrationId);
        r.put("tag", c.b("Tag"));
        r.put("isSignUp", false);
        r.put("connectionSecret", first.connectionSecret);
        r.put("isQuickBooksConnected", first.isQuickBooksConnected);
        r.put("canViewReceipt", st.memberships(u).get(0).canViewReceipt);
        r.put("mmcDefaultCurrency", first.mmcDefaultCurrency);
        r.put("mmcDefaultCurrencySymbol", first.mmcDefaultCurrencySymbol);
        r.put("isLineItemProcess", first.isLineItemProcess);
        r.put("companyList", companies);
        return r;
    }

    /** The user's companies as GetCompanyDetailsByEmailIdResponse (id and companyId are both the company's id). */
    static List<Map<String, Object>> companiesOf(State st, User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Membership m : st.memberships(u)) {
            Company co = st.company(m.companyId);
            Subscription sub = co.subscription;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", co.id);
            e.put("companyId", co.id);
            e.put("name", co.name);
            e.put("emailId", u.emailId);
            e.put("firstName", u.firstName);
            e.put("lastName", u.lastName);
            e.put("role", m.role);
            e.put("isActive", m.isActive);
            e.put("canViewReceipt", m.canViewReceipt);
            e.put("emailInAddress", m.emailInAddress);
            e.put("isDeleted", co.isDeleted);
            e.put("isPartnerPracticeAccount", co.isPartnerPracticeAccount);
            e.put("subscriptionType", sub.subscriptionType);
            e.put("isFreeTrial", sub.isFreeTrial);
            e.put("subscriptionCreatedDate", sub.subscriptionCreatedDate);
            e.put("subscriptionExpiryDate", sub.subscriptionExpiryDate);
            e.put("gracePeriod", sub.gracePeriod);
            e.put("accountId", co.accountId);
            e.put("businessId", co.businessId);
            e.put("freshBooksBusinessName", co.freshBooksBusinessName);
            e.put("selectedAccountId", co.selectedAccountId);
            e.put("selectedBusinessId", co.selectedBusinessId);
            e.put("selectedFreshBooksBusinessName", co.selectedFreshBooksBusinessName);
            e.put("isSelected", false);
            e.put("isFreshbookAuthorize", co.isFreshbookAuthorize);
            e.put("canPushFreshBooksBill", co.canPushFreshBooksBill);
            e.put("integrationWith", co.integrationWith);
            e.put("isIntegrationSoftwareConnected", co.isIntegrationSoftwareConnected);
            e.put("isQuickBooksConnected", co.isQuickBooksConnected);
            e.put("isLineItemProcess", co.isLineItemProcess);
            e.put("isOnlyOCRAndStorage", co.isOnlyOCRAndStorage);
            e.put("quickBooksOnlineRegion", co.quickBooksOnlineRegion);
            e.put("mmcDefaultCurrency", co.mmcDefaultCurrency);
            e.put("mmcDefaultCurrencySymbol", co.mmcDefaultCurrencySymbol);
            list.add(e);
        }
        return list;
    }

    // POST /api/user/GetIdentityTokenAsync  TokenIdentityModel → FreshBooksGenricResponse<TokenIdentityModelRes>
    static Object identityToken(State st, Call c) {
        String email = c.b("User");
        Integer companyId = c.bInt("companyId");
        if (email == null || !email.equalsIgnoreCase(c.session.emailId)) {
            return generic(false, 403, "The token does not belong to this user.", null);
        }
        User u = st.user(email);
        Membership m = st.membership(u, companyId);
        if (m == null) return generic(false, 404, "The user is not a member of this company.", null);
        Token t = st.issueTokens(u.emailId, companyId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("accessToken", t.accessToken);
        d.put("refreshToken", t.refreshToken);
        d.put("companyId", companyId);
        d.put("Role", m.role);
        d.put("User", u.emailId);
        return generic(true, 200, "Token generated successfully.", d);
    }

    // POST /api/auth/RefreshToken  RefreshTokenRequest → RefreshTokenResponse
    static Object refresh(State st, Call c) {
        Token old = c.b("RefreshToken") == null ? null : st.refreshTokens.get(c.b("RefreshToken"));
        String refused = old == null ? "Invalid refresh token."
                : old.refreshUsed ? "The refresh token has already been used."
                : st.now() >= old.refreshExpiresAt ? "The refresh token has expired."
                : c.b("Token") != null && !c.b("Token").equals(old.accessToken) ? "The token does not match the refresh token."
                : st.user(old.emailId) == null ? "The user no longer exists."
                : null;
        Map<String, Object> r = new LinkedHashMap<>();
        if (refused != null) {
            r.put("result", false);
            r.put("message", refused);
            return r;
        }
        old.refreshUsed = true;
        st.refreshTokens.remove(old.refreshToken);
        Token t = st.issueTokens(old.emailId, old.companyId);
        r.put("token", t.accessToken);
        r.put("refreshToken", t.refreshToken);
        r.put("message", "Token refreshed.");
        r.put("result", true);
        return r;
    }

    // POST /api/User/ForgotPassword?Email=  → BaseResponse; records the request, sends no mail
    static Object forgotPassword(State st, Call c) {
        String email = c.q("Email") == null ? "" : c.q("Email").trim();
        User u = st.user(email);
        State.PasswordReset p = new State.PasswordReset();
        p.email = email;
        p.known = u != null;
        p.requestedAt = State.format(new Date());
        p.resetCode = u != null ? State.randomToken() : null;
        st.passwordResets.add(p);
        if (u == null) return base(false, 404, "No account is registered with this email address.", null);
        return base(true, 200, "A link to reset your password has been sent to " + u.emailId + ".", null);
    }

    // GET /api/User/GetUserDetailByEmailIdCompanyId?emailId&companyId → GetUserDetailByEmailIdCompanyIdResponse
    static Object userDetail(State st, Call c) {
        User u = st.user(c.q("emailId"));
        Membership m = st.membership(u, c.qInt("companyId"));
        if (m == null) return new Reply(404, Server.message("No user with this email in this company."));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", u.id);
        r.put("emailId", u.emailId);
        r.put("emailInAddress", m.emailInAddress);
        r.put("firstName", u.firstName);
        r.put("lastName", u.lastName);
        r.put("isActive", m.isActive);
        r.put("role", m.role);
        return r;
    }

    // GET /api/user/GetUserByEmailId?emailId → List<GetUserDetailByEmailIdResponse>, one per company
    static Object usersByEmail(State st, Call c) {
        User u = st.user(c.q("emailId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Membership m : st.memberships(u)) {
            Company co = st.company(m.companyId);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", u.id);
            r.put("emailId", u.emailId);
            r.put("firstName", u.firstName);
            r.put("lastName", u.lastName);
            r.put("company", co.name);
            r.put("companyId", co.id);
            r.put("role", m.role);
            r.put("roleId", State.roleId(m.role));
            r.put("isActive", m.isActive);
            r.put("isDeleted", co.isDeleted);
            r.put("emailInAddress", m.emailInAddress);
            r.put("createdBy", m.createdBy);
            r.put("createdDate", m.createdDate);
            r.put("phoneNumber", u.phoneNumber);
            r.put("address", u.address);
            r.put("country", u.country);
            r.put("mobileDeviceType", u.mobileDeviceType);
            r.put("registrationId", u.registrationId);
            r.put("isRegisteredByFreshbook", false);
            r.put("AccountId", co.accountId);
            list.add(r);
        }
        return list;
    }

    // POST /api/user/DeleteOrReinstateAccount?isDelete&companyId → BaseResponse; only the owner may
    static Object deleteOrReinstate(State st, Call c) {
        Company co = st.company(c.qInt("companyId"));
        if (co == null) return base(false, 404, "Company not found.", null);
        Membership m = st.membership(st.user(c.session.emailId), co.id);
        if (m == null || !"Owner".equals(m.role)) {
            return base(false, 403, "Only the owner can delete or reinstate the company account.", null);
        }
        boolean delete = c.qBool("isDelete");
        co.isDeleted = delete;
        return base(true, 200, delete ? "Your company account has been deleted." : "Your company account has been reinstated.", co.id);
    }

    // GET /api/user/getAppConfigration → FreshBooksGenricResponse<AppConfigResponse>
    static Object appConfig(State st) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("appversion", st.config.appversion);
        d.put("isActive", st.config.isActive);
        d.put("isForceUpdate", st.config.isForceUpdate);
        d.put("androidAppVersion", st.config.androidAppVersion);
        return generic(true, 200, "Success", d);
    }

    // GET /api/User/SubscriptionModelMessages?emailId&companyId → SubscriptionModelResponse, from the stored plan
    static Object subscription(State st, Call c) {
        Company co = st.company(c.qInt("companyId"));
        if (co == null) return new Reply(404, Server.message("Company not found."));
        Membership m = st.membership(st.user(c.q("emailId")), co.id);
        Subscription sub = co.subscription;
        long now = st.now();
        Date expiry = State.parse(sub.subscriptionExpiryDate);
        long end = expiry == null ? now : expiry.getTime();
        long daysLeft = end > now ? (end - now + DAY - 1) / DAY : 0;
        long graceEnd = end + sub.gracePeriod * DAY;
        String plan = sub.isFreeTrial ? "free trial" : "subscription";
        String message = now < end ? "Your " + plan + " ends in " + daysLeft + " days."
                : now < graceEnd ? "Your " + plan + " has ended. You are in the grace period."
                : "Your " + plan + " has expired. Please buy a plan to continue using MMC Receipt.";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("dailyMessage", message);
        r.put("gracePeriod", sub.gracePeriod);
        r.put("isFreeTrial", sub.isFreeTrial);
        r.put("noOfDays", daysLeft > 0 ? daysLeft + " days left" : "0");
        r.put("role", m == null ? null : m.role);
        r.put("subscriptionCreatedDate", sub.subscriptionCreatedDate);
        r.put("subscriptionExpiryDate", sub.subscriptionExpiryDate);
        r.put("subscriptionType", sub.subscriptionType);
        r.put("subscriptionAmount", sub.subscriptionAmount);
        r.put("subscriptionStatus", now < end ? "ACTIVE" : now < graceEnd ? "GRACE PERIOD" : "EXPIRED");
        r.put("subscriptionCurrency", sub.subscriptionCurrency);
        r.put("subscriptionId", sub.subscriptionId);
        r.put("isLineItemProcess", co.isLineItemProcess);
        r.put("isOnlyOCRAndStorage", co.isOnlyOCRAndStorage);
        return r;
    }

    /** BaseResponse. */
    static Map<String, Object> base(boolean success, int statuscode, String message, Integer data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("message", message);
        r.put("success", success);
        r.put("statuscode", statuscode);
        r.put("data", data);
        return r;
    }

    /** FreshBooksGenricResponse<T>. */
    static Map<String, Object> generic(boolean success, int statuscode, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("data", data);
        r.put("message", message);
        r.put("statuscode", statuscode);
        r.put("success", success);
        return r;
    }
}
