// Stands in for the app server's sign-up endpoints: the countries and the integration and
// communication platforms that the sign-up screens list (from data.json), the account creation
// (User/SaveUser: a new company with its owner, signed in at once) and the owner's profile details
// (User/SaveUserDetail); and the sign-up or sign-in through an accounting service (FreshBooks,
// ZarMoney, QuickBooks Online, Xero; Reckon's page too, for Integrations.java): its sign-in page (the account the user names answers with a
// redirect carrying a one-time code), its token and user endpoints, and the app server's calls that
// create or find the company of the service's business. Answers use the JSON names of the app's
// models (model/*.kt).
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.Server.Reply;
import com.calreria.mmcreceipt.server.State.Business;
import com.calreria.mmcreceipt.server.State.ProviderAccount;
import com.calreria.mmcreceipt.server.State.ProviderGrant;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Membership;
import com.calreria.mmcreceipt.server.State.SignUpAnswers;
import com.calreria.mmcreceipt.server.State.Token;
import com.calreria.mmcreceipt.server.State.User;
import com.google.gson.JsonElement;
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
        s.route("accounts.zarmoney.com", "GET", "/core/connect/authorize", false, c -> signInPage(st, "ZarMoney", c));
        s.route("appcenter.intuit.com", "GET", "/connect/oauth2", false, c -> signInPage(st, "QuickBook", c));
        s.route("login.xero.com", "GET", "/identity/connect/authorize", false, c -> signInPage(st, "Xero", c));
        s.route("api.freshbooks.com", "POST", "/auth/oauth/token", false, c -> token(st, "FreshBooks", c));
        s.route("accounts.zarmoney.com", "POST", "/core/connect/token", false, c -> token(st, "ZarMoney", c));
        s.route("oauth.platform.intuit.com", "POST", "/oauth2/v1/tokens/bearer", false, c -> token(st, "QuickBook", c));
        s.route("api.freshbooks.com", "GET", "/auth/api/v1/users/me", false, c -> freshBooksMe(st, c));
        s.route("api.zarmoney.com", "GET", "/api/v1/users/me", false, c -> zarMoneyMe(st, c));
        s.route("accounts.platform.intuit.com", "GET", "/v1/openid_connect/userinfo", false, c -> quickBooksMe(st, c));
        s.route("GET", "/api/FreshBooksAuth/GetCompanyByBusinessId", false, c -> companiesOfBusiness(st, c));
        s.route("POST", "/api/FreshBooksAuth/AuthorizeWithFreshbooks", false, c -> authorizeWithFreshBooks(st, c));
        s.route("GET", "/api/ZarMoney/ShowZarMoneyIntegratedCompanyCount", false, c -> zarMoneyCompanyCount(st, c));
        s.route("POST", "/api/ZarMoney/SignInWithZarMoney", false, c -> signInWith(st, c, "ZarMoney",
                field(c.body(), "tokenModel", "access_token"), field(c.body(), "userModel", "company", "id")));
        s.route("POST", "/api/QuickBook/SignInWithQuickBook", false, c -> signInWith(st, c, "QuickBook",
                field(c.body(), "tokenModel", "access_token"), null));
        s.route("GET", "/api/xero/GetXeroAccessTokenForSignIn", false, c -> xeroToken(st, c));
        s.route("POST", "/api/xero/SignInWithXero", false, c -> signInWith(st, c, "Xero",
                field(c.body(), "tokenModel", "access_token"), c.b("tenantId")));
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

    // GET {a service's authorize page}?…&login=EMAIL: the user signs in there as EMAIL and allows
    // the app; answers where the page then sends the browser: redirect_uri with a one-time code
    // (and, from QuickBooks, the realmId of the account's company)
    static Object signInPage(State st, String provider, Call c) {
        // In this stub the account comes from the login query value alone, with no password, and
        // the answer is a JSON body carrying a location field. The real FreshBooks, ZarMoney,
        // QuickBooks and Xero authorize pages show their own sign-in form and then send the
        // browser on with an HTTP redirect.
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
                + ("QuickBook".equals(provider) ? "&realmId=" + a.businesses.get(0).accountId : "")
                + (c.q("state") == null ? "" : "&state=" + c.q("state")));
        return r;
    }

    /** The field at [path] in nested JSON objects, as text (null when any is missing). */
    static String field(JsonElement e, String... path) {
        for (String name : path) e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(name) : null;
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Takes the one-time code of a service's sign-in page (null when it is unknown, used or another service's). */
    static ProviderGrant redeem(State st, String provider, String code, String redirectUri) {
        // A code here stays good until it is used once. Real authorization codes also expire a few
        // minutes after they are issued.
        ProviderGrant g = code == null ? null : st.providerCodes.remove(code);
        if (g == null || !provider.equals(g.provider) || redirectUri != null && !g.redirectUri.equals(redirectUri)) return null;
        g.accessToken = State.randomToken();
        st.providerTokens.put(g.accessToken, g);
        return g;
    }

    // POST {a service's token endpoint} (JSON from FreshBooks, a form from ZarMoney and QuickBooks)
    // → its token response; a code is good once, for the redirect it was issued to
    static Object token(State st, String provider, Call c) {
        // In this stub the client_id and client_secret are not checked, though the real token
        // endpoints require them. Only the authorization_code grant is handled, so a refresh_token
        // request gets invalid_grant here, while the real services issue new tokens for it.
        Map<String, String> form = new Call(c.method, c.path, c.bodyText, null).query;
        boolean json = "FreshBooks".equals(provider);
        String code = json ? c.b("code") : form.get("code");
        String grantType = json ? c.b("grant_type") : form.get("grant_type");
        String redirect = json ? c.b("redirect_uri") : form.get("redirect_uri");
        ProviderGrant g = "authorization_code".equals(grantType) && redirect != null ? redeem(st, provider, code, redirect) : null;
        if (g == null) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("error", "invalid_grant");
            e.put("error_description", "The authorization code is invalid or has expired.");
            return new Reply(400, e);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", g.accessToken);
        r.put("created_at", System.currentTimeMillis() / 1000);
        r.put("expires_in", 3600);
        // This refresh token is not stored anywhere in this stub, so it can never be exchanged,
        // unlike a real service's.
        r.put("refresh_token", State.randomToken());
        r.put("token_type", "Bearer");
        r.put("x_refresh_token_expires_in", 8726400);
        return r;
    }

    /** The account whose service token the request carries (null if none is valid). */
    static ProviderAccount bearer(State st, String provider, Call c) {
        // A service token found here never expires in this stub, while a real access token stops
        // working after the expires_in the token answer gave.
        ProviderGrant g = st.providerTokens.get(c.header("Authorization") == null ? "" : c.header("Authorization").replaceFirst("(?i)^Bearer ", ""));
        return g == null || !provider.equals(g.provider) ? null : st.providerAccount(provider, g.emailId);
    }

    // GET https://api.freshbooks.com/auth/api/v1/users/me → FreshBooksUserDetailResponse
    static Object freshBooksMe(State st, Call c) {
        ProviderAccount a = bearer(st, "FreshBooks", c);
        if (a == null) return new Reply(401, Server.message("unauthenticated"));
        List<Map<String, Object>> memberships = new ArrayList<>();
        for (Business b : a.businesses) {
            Map<String, Object> business = new LinkedHashMap<>();
            business.put("id", b.id);
            business.put("name", b.name);
            memberships.add(Map.of("business", business));
        }
        return Map.of("response", Map.of("businessMemberships", memberships));
    }

    // GET https://api.zarmoney.com/api/v1/users/me → ZarMoneyUserDetailResponse (the account's company)
    static Object zarMoneyMe(State st, Call c) {
        ProviderAccount a = bearer(st, "ZarMoney", c);
        if (a == null) return new Reply(401, Server.message("unauthenticated"));
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("id", a.businesses.get(0).id);
        company.put("name", a.businesses.get(0).name);
        company.put("phone", a.phone);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("company", company);
        r.put("email", a.emailId);
        r.put("fullName", a.firstName + " " + a.lastName);
        r.put("id", a.id);
        return r;
    }

    // GET https://accounts.platform.intuit.com/v1/openid_connect/userinfo → QBOUserInfoResponse
    static Object quickBooksMe(State st, Call c) {
        ProviderAccount a = bearer(st, "QuickBook", c);
        if (a == null) return new Reply(401, Server.message("unauthenticated"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("email", a.emailId);
        r.put("familyName", a.lastName);
        r.put("givenName", a.firstName);
        r.put("sub", a.id);
        return r;
    }

    // GET /api/xero/GetXeroAccessTokenForSignIn?code → FreshBooksGenricResponse<XeroUserTokenInfoResponse>:
    // the server redeems the code itself and reads the user and their organisations
    static Object xeroToken(State st, Call c) {
        ProviderGrant g = redeem(st, "Xero", c.q("code"), null);
        if (g == null) return Accounts.generic(false, 400, "The Xero authorization code is invalid or has expired.", null);
        ProviderAccount a = st.providerAccount("Xero", g.emailId);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", g.accessToken);
        token.put("expires_in", 1800);
        token.put("id_token", State.randomToken());
        token.put("refresh_token", State.randomToken());
        List<Map<String, Object>> organisations = new ArrayList<>();
        List<Map<String, Object>> connections = new ArrayList<>();
        for (Business b : a.businesses) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("legalName", b.name);
            o.put("name", b.name);
            o.put("baseCurrency", b.currency);
            o.put("class", "STANDARD");
            o.put("version", b.countryCode);
            o.put("countryCode", b.countryCode);
            organisations.add(o);
            connections.add(Map.of("tenantId", String.valueOf(b.id), "tenantName", b.name));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("emailAddress", a.emailId);
        user.put("firstName", a.firstName);
        user.put("lastName", a.lastName);
        user.put("organisationRole", "ADMIN");
        user.put("userID", a.id);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("connectionModel", connections);
        d.put("organisationsModel", organisations);
        d.put("tokenModel", List.of(token));
        d.put("usersModel", List.of(user));
        return Accounts.generic(true, 200, "Success", d);
    }

    // GET /api/FreshBooksAuth/GetCompanyByBusinessId?businessId → List<GetCompanyByBusinessId>, the
    // companies here of that FreshBooks business
    static Object companiesOfBusiness(State st, Call c) {
        Integer businessId = c.qInt("businessId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Company co : st.companies) {
            if (!"FreshBooks".equals(co.integrationWith) || businessId == null || !businessId.equals(co.businessId)) continue;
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

    // POST /api/FreshBooksAuth/AuthorizeWithFreshbooks  AuthorizeWithFreshBooksRequest → SignupLoginResponse
    static Object authorizeWithFreshBooks(State st, Call c) {
        JsonElement chosen = c.body().get("freshBooksBusinessMembersResponse");
        JsonElement first = chosen != null && chosen.isJsonArray() && chosen.getAsJsonArray().size() > 0 ? chosen.getAsJsonArray().get(0) : null;
        return signInWith(st, c, "FreshBooks", field(c.body(), "freshBooksTokenResponse", "access_token"), field(first, "business", "id"));
    }

    // GET /api/ZarMoney/ShowZarMoneyIntegratedCompanyCount?name&emailId&integrationWith → BaseResponse
    // (data: how many companies here work with that ZarMoney company); refused when they all belong
    // to others
    static Object zarMoneyCompanyCount(State st, Call c) {
        User u = st.user(c.q("emailId"));
        int count = 0;
        boolean member = false;
        for (Company co : st.companies) {
            if (!String.valueOf(c.q("integrationWith")).equalsIgnoreCase(co.integrationWith) || !String.valueOf(c.q("name")).equals(co.freshBooksBusinessName)) continue;
            count++;
            member |= st.membership(u, co.id) != null;
        }
        if (count > 0 && !member) {
            return Accounts.base(false, 409, "The ZarMoney company " + c.q("name") + " is already connected to another account. Please ask its owner to invite you.", count);
        }
        return Accounts.base(true, 200, count + " companies work with this ZarMoney company.", count);
    }

    // POST /api/{service}/SignInWith… → SignupLoginResponse: the service's user (known by the token)
    // signs in to the company of their business [businessId] (QuickBooks: the realm the sign-in page
    // chose), or signs up: a new company for that business, owned by them
    static Object signInWith(State st, Call c, String provider, String accessToken, String businessId) {
        ProviderGrant g = accessToken == null ? null : st.providerTokens.get(accessToken);
        if (g == null || !provider.equals(g.provider)) return response(false, "Your " + provider + " sign-in has expired. Please sign in again.");
        ProviderAccount a = st.providerAccount(provider, g.emailId);
        String key = "QuickBook".equals(provider) ? String.valueOf(a.businesses.get(0).id) : businessId;
        Business business = a.businesses.stream().filter(b -> String.valueOf(b.id).equals(key)).findFirst().orElse(null);
        if (business == null) return response(false, "Please choose one of your " + provider + " companies.");

        User u = st.user(a.emailId);
        Company co = st.companies.stream().filter(x -> provider.equals(x.integrationWith) && Integer.valueOf(business.id).equals(x.businessId))
                .findFirst().orElse(null);
        boolean created = co == null;
        Membership m;
        if (created) {
            if (u == null) u = newUser(st, a.emailId, a.firstName, a.lastName);
            co = newCompany(st, business.name);
            // connected to the service's account and business, as account settings' connect stores it
            Integrations.connect(co, a);
            co.businessId = business.id;
            co.selectedBusinessId = business.id;
            co.accountId = business.accountId != null ? business.accountId : String.valueOf(business.id);
            co.selectedAccountId = co.accountId;
            co.freshBooksBusinessName = business.name;
            co.selectedFreshBooksBusinessName = business.name;
            co.isFreshbookAuthorize = "FreshBooks".equals(provider);
            co.isQuickBooksConnected = "QuickBook".equals(provider);
            co.isIntegrationSoftwareConnected = true;
            if (business.currency != null) co.mmcDefaultCurrency = business.currency;
            m = newOwner(st, u, co);
        } else {
            m = st.membership(u, co.id);
            if (m == null) return response(false, "You are not a member of " + co.name + ". Please ask its owner to invite you.");
        }
        u.registrationId = c.b("registrationId");
        u.mobileDeviceType = c.b("mobileDeviceType");
        u.appVersion = c.b("appVersion");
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
