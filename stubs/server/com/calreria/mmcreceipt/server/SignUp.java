// Stands in for the app server's sign-up endpoints: the countries and the integration and
// communication platforms that the sign-up screens list (from data.json), the account creation
// (User/SaveUser: a new company with its owner, signed in at once) and the owner's profile details
// (User/SaveUserDetail); and the sign-up or sign-in through FreshBooks: the provider's sign-in page
// (the account named by the user answers with a redirect carrying a code), its token and user
// endpoints, and the app server's FreshBooksAuth calls that create or find the company of the
// FreshBooks business. Answers use the JSON names of the app's models (model/*.kt).
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.Server.Reply;
import com.calreria.mmcreceipt.server.State.ProviderAccount;
import com.calreria.mmcreceipt.server.State.ProviderGrant;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Membership;
import com.calreria.mmcreceipt.server.State.SignUpAnswers;
import com.calreria.mmcreceipt.server.State.Token;
import com.calreria.mmcreceipt.server.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
        s.route("auth.freshbooks.com", "GET", "/service/auth/oauth/authorize", false, c -> signInPage(st, "FreshBooks", c));
        s.route("api.freshbooks.com", "POST", "/auth/oauth/token", false, c -> freshBooksToken(st, c));
        s.route("api.freshbooks.com", "GET", "/auth/api/v1/users/me", false, c -> freshBooksMe(st, c));
        s.route("GET", "/api/FreshBooksAuth/GetCompanyByBusinessId", false, c -> companiesOfBusiness(st, c));
        s.route("POST", "/api/FreshBooksAuth/AuthorizeWithFreshbooks", false, c -> authorizeWithFreshBooks(st, c));
        s.route("POST", "/api/User/GetCompanyDetailsByEmailIdIntegrationOnLoginAsync", true, c -> companiesOfIntegration(st, c));
    }

    // POST /api/User/SaveUser  SignupRequest → SignupLoginResponse: a new company and its owner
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

        Company co = newCompany(st, c.b("Company").trim());
        co.isPartnerPracticeAccount = "true".equalsIgnoreCase(c.b("isPartnerPracticeAccount"));
        if (c.b("mmcDefaultCurrency") != null) co.mmcDefaultCurrency = c.b("mmcDefaultCurrency");
        if (c.b("mmcDefaultCurrencySymbol") != null) co.mmcDefaultCurrencySymbol = c.b("mmcDefaultCurrencySymbol");
        co.subscription.subscriptionCurrency = co.mmcDefaultCurrency;
        User u = newUser(st, email, c.b("FirstName").trim(), c.b("LastName").trim());
        u.password = c.b("Password");
        u.phoneNumber = c.b("PhoneNumber");
        u.country = c.b("Country");
        u.registrationId = c.b("RegistrationId");
        u.mobileDeviceType = c.b("MobileDeviceType");
        u.appVersion = c.b("appVersion");
        Membership m = newOwner(st, u, co);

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

        return session(st, u, co, m, true, c.b("Tag"), "Your account has been created.");
    }

    /**
     * A new company whose plan is a free trial that is already over (the stand-in answers unpaid),
     * so the app's expiry check opens the expire screen for it as for every other company.
     */
    static Company newCompany(State st, String name) {
        String now = State.format(new Date());
        Company co = new Company();
        co.id = st.companies.stream().mapToInt(x -> x.id).max().orElse(100) + 1;
        co.name = name;
        co.subscription.subscriptionCreatedDate = now;
        co.subscription.subscriptionExpiryDate = now;
        co.subscription.subscriptionCurrency = co.mmcDefaultCurrency;
        st.companies.add(co);
        return co;
    }

    static User newUser(State st, String email, String firstName, String lastName) {
        User u = new User();
        u.id = st.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.emailId = email;
        u.firstName = firstName;
        u.lastName = lastName;
        u.createdDate = State.format(new Date());
        st.users.add(u);
        return u;
    }

    static Membership newOwner(State st, User u, Company co) {
        Membership m = new Membership();
        m.userId = u.id;
        m.companyId = co.id;
        m.role = "Owner";
        m.emailInAddress = (co.name + "." + u.firstName).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "") + "@in.receipts.example";
        m.createdBy = u.emailId;
        m.createdDate = u.createdDate;
        st.memberships.add(m);
        return m;
    }

    /** SignupLoginResponse: a session of the user [u] in the company [co]. */
    static Map<String, Object> session(State st, User u, Company co, Membership m, boolean isSignUp, String tag, String message) {
        Token t = st.issueTokens(u.emailId, co.id);
        Map<String, Object> r = response(true, message);
        r.put("access_token", t.accessToken);
        r.put("refresh_token", t.refreshToken);
        r.put("user_type", m.role);
        r.put("company", co.name);
        r.put("companyId", co.id);
        r.put("registrationId", u.registrationId);
        r.put("tag", tag);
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
        r.put("isSignUp", isSignUp);
        r.put("selectedFreshBooksBusinessName", co.selectedFreshBooksBusinessName);
        r.put("selectedBusinessId", co.selectedBusinessId);
        r.put("isIntegrationSoftwareConnected", co.isIntegrationSoftwareConnected);
        r.put("quickBooksOnlineRegion", co.quickBooksOnlineRegion);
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

    // GET {a provider's authorize page}?…&login=EMAIL: the user signs in there as EMAIL and allows
    // the app; answers where the page then sends the browser: redirect_uri with a one-time code
    static Object signInPage(State st, String provider, Call c) {
        ProviderAccount a = st.providerAccount(provider, c.q("login"));
        if (a == null) return new Reply(401, Server.message("No " + provider + " account with this email address."));
        String redirect = c.q("redirect_uri");
        if (redirect == null || redirect.isEmpty()) throw new Server.BadRequest("redirect_uri is required.");
        ProviderGrant g = new ProviderGrant();
        g.provider = provider;
        g.emailId = a.emailId;
        g.redirectUri = redirect;
        g.code = State.randomToken();
        st.providerCodes.put(g.code, g);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + g.code
                + (c.q("state") == null ? "" : "&state=" + c.q("state")));
        return r;
    }

    // POST https://api.freshbooks.com/auth/oauth/token  FreshBooksTokenRequest → FreshBooksTokenResponse;
    // a code is good once, for the redirect it was issued to
    static Object freshBooksToken(State st, Call c) {
        ProviderGrant g = c.b("code") == null ? null : st.providerCodes.remove(c.b("code"));
        if (g == null || !"FreshBooks".equals(g.provider) || !"authorization_code".equals(c.b("grant_type"))
                || !g.redirectUri.equals(c.b("redirect_uri"))) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("error", "invalid_grant");
            e.put("error_description", "The authorization code is invalid or has expired.");
            return new Reply(400, e);
        }
        g.accessToken = State.randomToken();
        st.providerTokens.put(g.accessToken, g);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", g.accessToken);
        r.put("created_at", System.currentTimeMillis() / 1000);
        r.put("expires_in", 43200);
        r.put("refresh_token", State.randomToken());
        r.put("scope", "user:profile:read");
        r.put("token_type", "Bearer");
        return r;
    }

    // GET https://api.freshbooks.com/auth/api/v1/users/me (Bearer: the FreshBooks token) → FreshBooksUserDetailResponse
    static Object freshBooksMe(State st, Call c) {
        String auth = c.authorization == null ? "" : c.authorization.replaceFirst("(?i)^Bearer ", "");
        ProviderGrant g = st.providerTokens.get(auth);
        if (g == null || !"FreshBooks".equals(g.provider)) return new Reply(401, Server.message("unauthenticated"));
        List<Map<String, Object>> memberships = new ArrayList<>();
        for (State.Business b : st.providerAccount(g.provider, g.emailId).businesses) {
            Map<String, Object> business = new LinkedHashMap<>();
            business.put("id", b.id);
            business.put("name", b.name);
            memberships.add(Map.of("business", business));
        }
        return Map.of("response", Map.of("businessMemberships", memberships));
    }

    // GET /api/FreshBooksAuth/GetCompanyByBusinessId?businessId → List<GetCompanyByBusinessId>, the
    // companies here of that FreshBooks business
    static Object companiesOfBusiness(State st, Call c) {
        Integer businessId = c.qInt("businessId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Company co : st.companies) {
            if (businessId == null || !businessId.equals(co.businessId)) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", co.id);
            r.put("business_id", co.businessId);
            r.put("account_id", co.accountId);
            r.put("email", st.memberships.stream().filter(m -> m.companyId == co.id && "Owner".equals(m.role))
                    .map(m -> st.user(m.userId).emailId).findFirst().orElse(null));
            r.put("freshbookAccountType", "owner");
            r.put("isResgisteredWithMMC", true);
            list.add(r);
        }
        return list;
    }

    // POST /api/FreshBooksAuth/AuthorizeWithFreshbooks  AuthorizeWithFreshBooksRequest → SignupLoginResponse:
    // the FreshBooks user (known by the token) signs in to the company of the chosen business, or
    // signs up: a new company for the business, owned by them
    static Object authorizeWithFreshBooks(State st, Call c) {
        JsonObject token = c.body().has("freshBooksTokenResponse") && c.body().get("freshBooksTokenResponse").isJsonObject()
                ? c.body().getAsJsonObject("freshBooksTokenResponse") : new JsonObject();
        ProviderGrant g = token.has("access_token") ? st.providerTokens.get(token.get("access_token").getAsString()) : null;
        if (g == null || !"FreshBooks".equals(g.provider)) return response(false, "Your FreshBooks sign-in has expired. Please sign in again.");
        ProviderAccount a = st.providerAccount(g.provider, g.emailId);
        JsonArray chosen = c.body().has("freshBooksBusinessMembersResponse") && c.body().get("freshBooksBusinessMembersResponse").isJsonArray()
                ? c.body().getAsJsonArray("freshBooksBusinessMembersResponse") : new JsonArray();
        int businessId = chosen.size() == 0 ? -1 : chosen.get(0).getAsJsonObject().getAsJsonObject("business").get("id").getAsInt();
        State.Business business = a.businesses.stream().filter(b -> b.id == businessId).findFirst().orElse(null);
        if (business == null) return response(false, "Please choose one of your FreshBooks businesses.");

        User u = st.user(a.emailId);
        Company co = st.companies.stream().filter(x -> Integer.valueOf(business.id).equals(x.businessId)).findFirst().orElse(null);
        boolean created = co == null;
        Membership m;
        if (created) {
            if (u == null) u = newUser(st, a.emailId, a.firstName, a.lastName);
            co = newCompany(st, business.name);
            co.businessId = business.id;
            co.selectedBusinessId = business.id;
            co.freshBooksBusinessName = business.name;
            co.selectedFreshBooksBusinessName = business.name;
            co.integrationWith = "FreshBooks";
            co.isFreshbookAuthorize = true;
            co.isIntegrationSoftwareConnected = true;
            m = newOwner(st, u, co);
        } else {
            m = st.membership(u, co.id);
            if (m == null) return response(false, "You are not a member of " + co.name + ". Please ask its owner to invite you.");
        }
        u.registrationId = c.b("registrationId");
        u.mobileDeviceType = c.b("MobileDeviceType");
        u.appVersion = c.b("AppVersion");
        return session(st, u, co, m, created, null, created ? "Your account has been created." : "Login successful.");
    }

    // POST /api/User/GetCompanyDetailsByEmailIdIntegrationOnLoginAsync {emailId, integrationWith}
    // → List<GetCompanyDetailsByEmailIdResponse>: the user's companies that work with that software
    static Object companiesOfIntegration(State st, Call c) {
        User u = st.user(c.b("emailId"));
        if (u == null || !u.emailId.equalsIgnoreCase(c.session.emailId)) return new ArrayList<>();
        List<Map<String, Object>> list = Accounts.companiesOf(st, u);
        list.removeIf(e -> !String.valueOf(c.b("integrationWith")).equalsIgnoreCase(String.valueOf(e.get("integrationWith"))));
        return list;
    }

    /** SignupLoginResponse's success and message. */
    static Map<String, Object> response(boolean success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("message", message);
        return r;
    }
}
