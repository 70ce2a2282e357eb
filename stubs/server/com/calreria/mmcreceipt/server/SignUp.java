// Stands in for the app server's sign-up endpoints: the countries and the integration and
// communication platforms that the sign-up screens list (from data.json), the account creation
// (User/SaveUser: a new company with its owner, signed in at once) and the owner's profile details
// (User/SaveUserDetail). Answers use the JSON names of the app's models (model/*.kt).
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Membership;
import com.calreria.mmcreceipt.server.State.SignUpAnswers;
import com.calreria.mmcreceipt.server.State.Token;
import com.calreria.mmcreceipt.server.State.User;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class SignUp {
    static void register(Server s) {
        State st = s.state;
        s.route("GET", "/api/User/GetAllCountries", false, c -> st.countries);
        s.route("GET", "/api/user/GetAllIntegrationPlatforms", false, c -> Accounts.generic(true, 200, "Success", st.integrationPlatforms));
        s.route("GET", "/api/User/GetAllCommunicationPlatforms", false, c -> Accounts.generic(true, 200, "Success", st.communicationPlatforms));
        s.route("POST", "/api/User/SaveUser", false, c -> saveUser(st, c));
        s.route("POST", "/api/User/SaveUserDetail", true, c -> saveUserDetail(st, c));
    }

    // POST /api/User/SaveUser  SignupRequest → SignupLoginResponse. The new company's plan is a
    // free trial that is already over (the stand-in answers unpaid), so the app's expiry check
    // opens the expire screen for it as for every other company.
    static Object saveUser(State st, Call c) {
        String email = c.b("EmailId") == null ? "" : c.b("EmailId").trim();
        String missing = c.b("Company") == null || c.b("Company").isBlank() ? "The company name is required."
                : c.b("FirstName") == null || c.b("FirstName").isBlank() ? "The first name is required."
                : c.b("LastName") == null || c.b("LastName").isBlank() ? "The last name is required."
                : email.isEmpty() ? "The email address is required."
                : c.b("Password") == null || c.b("Password").isEmpty() ? "The password is required."
                : st.user(email) != null ? "An account with this email address already exists. Please log in."
                : null;
        if (missing != null) return response(false, missing);

        String now = State.format(new Date());
        Company co = new Company();
        co.id = st.companies.stream().mapToInt(x -> x.id).max().orElse(100) + 1;
        co.name = c.b("Company").trim();
        co.isPartnerPracticeAccount = "true".equalsIgnoreCase(c.b("isPartnerPracticeAccount"));
        if (c.b("mmcDefaultCurrency") != null) co.mmcDefaultCurrency = c.b("mmcDefaultCurrency");
        if (c.b("mmcDefaultCurrencySymbol") != null) co.mmcDefaultCurrencySymbol = c.b("mmcDefaultCurrencySymbol");
        co.subscription.subscriptionCreatedDate = now;
        co.subscription.subscriptionExpiryDate = now;
        co.subscription.subscriptionCurrency = co.mmcDefaultCurrency;
        st.companies.add(co);

        User u = new User();
        u.id = st.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.emailId = email;
        u.password = c.b("Password");
        u.firstName = c.b("FirstName").trim();
        u.lastName = c.b("LastName").trim();
        u.phoneNumber = c.b("PhoneNumber");
        u.country = c.b("Country");
        u.createdDate = now;
        u.registrationId = c.b("RegistrationId");
        u.mobileDeviceType = c.b("MobileDeviceType");
        u.appVersion = c.b("appVersion");
        st.users.add(u);

        Membership m = new Membership();
        m.userId = u.id;
        m.companyId = co.id;
        m.role = "Owner";
        m.emailInAddress = (co.name + "." + u.firstName).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "") + "@in.receipts.example";
        m.createdBy = email;
        m.createdDate = now;
        st.memberships.add(m);

        SignUpAnswers a = new SignUpAnswers();
        a.userId = u.id;
        a.companyId = co.id;
        a.countryId = c.bInt("CountryId");
        a.referredBy = c.b("ReferredBy");
        a.integrationPlatform = c.b("IntegrationPlatform");
        a.communicationPlatform = c.b("CommunicationPlatform");
        a.otherPlatform = c.b("OtherPlatform");
        a.reasonForChoosingMMC = c.b("ReasonForChoosingMMC");
        st.signUps.add(a);

        Token t = st.issueTokens(email, co.id);
        Map<String, Object> r = response(true, "Your account has been created.");
        r.put("access_token", t.accessToken);
        r.put("refresh_token", t.refreshToken);
        r.put("user_type", m.role);
        r.put("company", co.name);
        r.put("companyId", co.id);
        r.put("registrationId", u.registrationId);
        r.put("tag", c.b("Tag"));
        r.put("id", u.id);
        r.put("firstName", u.firstName);
        r.put("lastName", u.lastName);
        r.put("emailId", u.emailId);
        r.put("subscriptionType", co.subscription.subscriptionType);
        r.put("subscriptionCreatedDate", co.subscription.subscriptionCreatedDate);
        r.put("subscriptionExpiryDate", co.subscription.subscriptionExpiryDate);
        r.put("gracePeriod", co.subscription.gracePeriod);
        r.put("emailInAddress", m.emailInAddress);
        r.put("isFreeTrial", co.subscription.isFreeTrial);
        r.put("isFreshbookAuthorize", co.isFreshbookAuthorize);
        r.put("isDeleted", co.isDeleted);
        r.put("isPartnerPracticeAccount", co.isPartnerPracticeAccount);
        r.put("canPushFreshBooksBill", co.canPushFreshBooksBill);
        r.put("isSignUp", true);
        r.put("integrationWith", co.integrationWith);
        r.put("isQuickBooksConnected", co.isQuickBooksConnected);
        r.put("canViewReceipt", m.canViewReceipt);
        r.put("mmcDefaultCurrency", co.mmcDefaultCurrency);
        r.put("mmcDefaultCurrencySymbol", co.mmcDefaultCurrencySymbol);
        r.put("isLineItemProcess", co.isLineItemProcess);
        return r;
    }

    // POST /api/User/SaveUserDetail  SaveUserDetailRequest → SignupLoginResponse; a user saves only
    // their own details
    static Object saveUserDetail(State st, Call c) {
        User u = st.user(c.b("emailId"));
        if (u == null || !u.emailId.equalsIgnoreCase(c.session.emailId)) {
            return response(false, "You can only save your own details.");
        }
        if (c.b("firstName") != null) u.firstName = c.b("firstName");
        if (c.b("lastName") != null) u.lastName = c.b("lastName");
        u.position = c.b("position");
        u.address = c.b("address");
        u.city = c.b("city");
        u.state = c.b("state");
        u.zip = c.b("zip");
        u.country = c.b("country");
        u.phoneNumber = c.b("phoneNumber");
        return response(true, "Your details have been saved.");
    }

    /** SignupLoginResponse's success and message. */
    static Map<String, Object> response(boolean success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("message", message);
        return r;
    }
}
