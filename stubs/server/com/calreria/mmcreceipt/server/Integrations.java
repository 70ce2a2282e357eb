// Stands in for the accounting integrations: Reckon's sign-in page and the QuickBooks company info
// (the other services' sign-in pages, token and user endpoints are SignUp.java's, on the same
// State.providerAccounts), and the app server's integration endpoints of the Integrations screen (save a service's
// tokens for a company, list its businesses or books, pick one, connect and disconnect, the
// QuickBooks Desktop secret, a new company from a business). Each connection is recorded on the
// company (integrationWith, the connected flags, the chosen business), as the app's login reads it.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.Server.Reply;
import com.calreria.mmcreceipt.server.State.Business;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Membership;
import com.calreria.mmcreceipt.server.State.ProviderAccount;
import com.calreria.mmcreceipt.server.State.ProviderGrant;
import com.calreria.mmcreceipt.server.State.Token;
import com.calreria.mmcreceipt.server.State.User;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calreria.mmcreceipt.server.Accounts.base;
import static com.calreria.mmcreceipt.server.Accounts.generic;

/**
 * Imitates the accounting services' and the app server's integration endpoints over the shared
 * State. register maps each route to a handler, and most handlers first use company to check that
 * the session's user is a member of the named company. Connecting records the provider account on
 * the company through connect, which clears the chosen business, account and QuickBooks flag
 * whenever the provider or login changes. selectBusiness and newCompany refuse a business that
 * another company on the same account has already chosen, which they find through chosenBy. The
 * QuickBooks company-info routes are built once per realm from State.providerAccounts when
 * register runs, so accounts added later get no such route.
 */
class Integrations {
    static final String FRESHBOOKS = "FreshBooks", ZARMONEY = "ZarMoney", QBO = "QuickBook", XERO = "Xero", RECKON = "Reckon";

    static void register(Server s) {
        State st = s.state;
        // Reckon's sign-in page (the other services' pages and endpoints: SignUp.java).
        s.route("identity.reckon.com", "GET", "/connect/authorize", false, c -> SignUp.signInPage(st, RECKON, c));
        for (ProviderAccount a : st.providerAccounts) {
            if (!a.provider.equals(QBO)) continue;
            for (Business b : a.businesses) {
                s.route("quickbooks.api.intuit.com", "GET", "/v3/company/" + b.accountId + "/query", false, c -> qboCompanyInfo(st, b, c));
            }
        }
        // The app server's.
        s.route("GET", "/api/xero/GetXeroAccessToken", true, c -> serverSideToken(st, XERO, c));
        s.route("GET", "/api/reckon/GetReckonAccessToken", true, c -> serverSideToken(st, RECKON, c));
        s.route("POST", "/api/FreshBook/SaveFreshbookDetails", true, c -> saveDetails(st, c));
        s.route("GET", "/api/FreshBook/GetBusinessMemebers", true, c -> businesses(st, FRESHBOOKS, c, c.qInt("CompanyId")));
        s.route("GET", "/api/ZarMoney/GetAllSites", true, c -> businesses(st, ZARMONEY, c, c.qInt("companyId")));
        s.route("GET", "/api/reckon/GetReckonBooks", true, c -> businesses(st, RECKON, c, c.qInt("companyId")));
        s.route("GET", "/api/User/GetCompanyByLoggedInCompanyId", true, c -> companyByLoggedIn(st, c));
        s.route("POST", "/api/FreshBook/UpdateFreshbookAccountId", true, c -> selectBusiness(st, c));
        s.route("POST", "/api/QuickBook/Connect", true, c -> connectQbo(st, c));
        s.route("POST", "/api/QuickBook/Disconnect", true, c -> disconnect(st, QBO, c, c.qInt("companyId")));
        s.route("POST", "/api/xero/Disconnect", true, c -> disconnect(st, XERO, c, c.bInt("companyId")));
        s.route("POST", "/api/reckon/Disconnect", true, c -> disconnect(st, RECKON, c, c.qInt("companyId")));
        s.route("POST", "/api/user/GetCompanyByAccountIdAsync", true, c -> companiesByAccount(st, c));
        s.route("POST", "/api/quickbooksdesktop/InsertMMC_QBD_Connection", true, c -> desktopSecret(st, c));
        s.route("POST", "/api/quickbook/UpdateIntegrationData", true, c -> updateIntegrationData(st, c));
        s.route("POST", "/api/User/SignupForFreshBooksByAccountSettigs", true, c -> newCompany(st, c));
    }

    // --- the services

    // GET quickbooks.api.intuit.com/v3/company/<realm>/query → QBOCompanyInfoResponse
    static Object qboCompanyInfo(State st, Business b, Call c) {
        // The query parameter is never read, so every request gets this one business's
        // CompanyInfo. QuickBooks Online's query endpoint instead runs the statement it is given
        // and answers the entities that statement selects.
        ProviderAccount a = SignUp.bearer(st, QBO, c);
        if (a == null || !a.businesses.contains(b)) return new Reply(401, null);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("CompanyName", b.name);
        info.put("Country", b.countryCode);
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("CompanyInfo", List.of(info));
        q.put("maxResults", 1);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("QueryResponse", q);
        r.put("time", State.format(new java.util.Date()));
        return r;
    }

    // GET api/xero/GetXeroAccessToken?code, api/reckon/GetReckonAccessToken?code: the server exchanges
    // the code itself and connects the service to the session's company.
    static Object serverSideToken(State st, String service, Call c) {
        Company co = company(st, c, c.session.companyId);
        if (co == null) return generic(false, 400, "No company is selected.", null);
        ProviderGrant g = SignUp.redeem(st, service, c.q("code"), null);
        if (g == null) return generic(false, 400, "The " + service + " sign-in has expired. Please try again.", null);
        ProviderAccount a = st.providerAccount(service, g.emailId);
        // a Xero connection needs an organisation (tenant): refused without one, nothing stored
        Business org = a.businesses.get(0);
        if (service.equals(XERO) && org.accountId == null) return generic(false, 400, "No Xero organisation was connected. Please try again.", null);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", g.accessToken);
        token.put("refresh_token", State.randomToken());
        token.put("token_type", "bearer");
        token.put("expires_in", 3600);
        connect(co, a);
        co.isIntegrationSoftwareConnected = true;
        if (service.equals(RECKON)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("accessToken", token.get("access_token"));
            r.put("expiresIn", token.get("expires_in"));
            r.put("refreshToken", token.get("refresh_token"));
            return generic(true, 200, "Reckon is connected. Choose the book to use.", r);
        }
        co.selectedAccountId = org.accountId;
        co.selectedFreshBooksBusinessName = org.name;
        Map<String, Object> t = new LinkedHashMap<>(token);
        t.put("id_token", State.randomToken());
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("name", org.name);
        o.put("legalName", org.name);
        o.put("baseCurrency", org.currency);
        o.put("countryCode", org.countryCode);
        Map<String, Object> conn = new LinkedHashMap<>();
        conn.put("tenantId", org.accountId);
        conn.put("tenantName", org.name);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("emailAddress", a.emailId);
        u.put("firstName", a.firstName);
        u.put("lastName", a.lastName);
        u.put("organisationRole", "ADMIN");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("tokenModel", List.of(t));
        d.put("organisationsModel", List.of(o));
        d.put("connectionModel", List.of(conn));
        d.put("usersModel", List.of(u));
        return generic(true, 200, "Xero is connected.", d);
    }

    // --- the app server's integration endpoints

    /** The company, if the session's user belongs to it. */
    static Company company(State st, Call c, Integer companyId) {
        Company co = st.company(companyId);
        return co != null && st.membership(st.user(c.session.emailId), co.id) != null ? co : null;
    }

    static Reply notYours() {
        return new Reply(403, Server.message("The company is not yours."));
    }

    /** The company is now connected to account [a]; a new account drops the business chosen from the old one. */
    static void connect(Company co, ProviderAccount a) {
        if (!a.provider.equals(co.integrationWith) || !a.emailId.equals(co.integrationLogin)) {
            co.selectedBusinessId = null;
            co.selectedAccountId = null;
            co.selectedFreshBooksBusinessName = null;
            co.isQuickBooksConnected = false;
        }
        co.integrationWith = a.provider;
        co.integrationLogin = a.emailId;
    }

    /** The service account connected to the company, if it is [service]'s. */
    /** The account whose service access token [token] is, or null. */
    static ProviderAccount holder(State st, String token) {
        ProviderGrant g = token == null ? null : st.providerTokens.get(token);
        return g == null ? null : st.providerAccount(g.provider, g.emailId);
    }

    static ProviderAccount connected(State st, Company co, String service) {
        return service.equals(co.integrationWith) ? st.providerAccount(service, co.integrationLogin) : null;
    }

    // POST /api/FreshBook/SaveFreshbookDetails  SaveFreshBooksDetailsRequest → BaseResponse
    static Object saveDetails(State st, Call c) {
        Company co = company(st, c, c.bInt("CompanyId"));
        if (co == null) return notYours();
        ProviderAccount a = holder(st, c.b("AccessToken"));
        if (a == null || !a.provider.equals(c.b("integrationWith"))) return base(false, 401, "The " + c.b("integrationWith") + " token is not valid.", null);
        connect(co, a);
        co.isIntegrationSoftwareConnected = true;
        co.isFreshbookAuthorize = a.provider.equals(FRESHBOOKS);
        if (c.b("selectedAccountId") != null) co.selectedAccountId = c.b("selectedAccountId");
        String name = c.b("selectedFreshBooksBusinessName");
        if (name != null) {
            co.selectedFreshBooksBusinessName = name;
            for (Business b : a.businesses) if (b.name.equals(name) && b.id != 0) co.selectedBusinessId = b.id;
        }
        return base(true, 200, a.provider + " is connected to " + co.name + ".", null);
    }

    /** The company that chose [b] of [a] (other than [except]), if any. */
    static Company chosenBy(State st, ProviderAccount a, Business b, Company except) {
        for (Company other : st.companies) {
            if (other == except || connected(st, other, a.provider) != a) continue;
            if (b.id != 0 ? Integer.valueOf(b.id).equals(other.selectedBusinessId) : b.accountId.equals(other.selectedAccountId)) return other;
        }
        return null;
    }

    // GET GetBusinessMemebers / GetAllSites / GetReckonBooks: the connected account's businesses
    static Object businesses(State st, String service, Call c, Integer companyId) {
        Company co = company(st, c, companyId);
        if (co == null) return notYours();
        ProviderAccount a = connected(st, co, service);
        if (a == null || (service.equals(RECKON) && !co.isIntegrationSoftwareConnected)) {
            return generic(false, 401, service + " is not connected to " + co.name + ".", null);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Business b : a.businesses) {
            Company other = chosenBy(st, a, b, co);
            boolean mine = b.id != 0 ? Integer.valueOf(b.id).equals(co.selectedBusinessId) : b.accountId.equals(co.selectedAccountId);
            Map<String, Object> e = new LinkedHashMap<>();
            if (service.equals(RECKON)) {
                e.put("bookId", b.accountId);
                e.put("bookName", b.name);
                e.put("isIntegrationSoftwareConnected", co.isIntegrationSoftwareConnected);
                e.put("isSubscribedByOtherCompany", other != null);
                e.put("mmcCompany", other == null ? null : other.name);
            } else {
                e.put("id", b.id);
                e.put("name", b.name);
                if (service.equals(FRESHBOOKS)) {
                    e.put("account_id", b.accountId);
                    e.put("is_owner", b.isOwner);
                } else {
                    e.put("active", true);
                }
                e.put("canPushFreshBooksBill", b.isOwner);
            }
            e.put("isSelected", mine);
            e.put("isSubscribed", mine || (other != null && !service.equals(RECKON)));
            list.add(e);
        }
        return generic(true, 200, null, list);
    }

    // GET /api/User/GetCompanyByLoggedInCompanyId?companyId → [GetCompanyByLoggedInCompanyIdResponse]
    static Object companyByLoggedIn(State st, Call c) {
        Company co = company(st, c, c.qInt("companyId"));
        if (co == null) return notYours();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", co.id);
        e.put("account_id", co.selectedAccountId);
        e.put("business_id", co.selectedBusinessId);
        e.put("selectedBusinessId", co.selectedBusinessId == null ? 0 : co.selectedBusinessId);
        e.put("selectedAccountId", co.selectedAccountId);
        e.put("email", c.session.emailId);
        e.put("isResgisteredWithMMC", true);
        e.put("subscriptionType", co.subscription.subscriptionType);
        e.put("subscriptionCreatedDate", co.subscription.subscriptionCreatedDate);
        e.put("subscriptionExpiryDate", co.subscription.subscriptionExpiryDate);
        return List.of(e);
    }

    // POST /api/FreshBook/UpdateFreshbookAccountId?accountId&businessId&freshBooksBusinessName&CompanyId&…
    static Object selectBusiness(State st, Call c) {
        Company co = company(st, c, c.qInt("CompanyId"));
        if (co == null) return notYours();
        ProviderAccount a = connected(st, co, c.q("IntegrationWith"));
        Business chosen = null;
        if (a != null) {
            for (Business b : a.businesses) {
                if (b.id != 0 ? Integer.valueOf(b.id).equals(c.qInt("businessId")) : b.accountId.equals(c.q("accountId"))) chosen = b;
            }
        }
        if (chosen == null) return new Reply(400, base(false, 400, "The business is not in the connected " + c.q("IntegrationWith") + " account.", null));
        Company other = chosenBy(st, a, chosen, co);
        if (other != null) return new Reply(409, base(false, 409, chosen.name + " is already used by " + other.name + ".", null));
        co.selectedBusinessId = chosen.id;
        co.selectedAccountId = c.q("accountId");
        co.selectedFreshBooksBusinessName = chosen.name;
        co.canPushFreshBooksBill = c.qBool("canPushFreshBooksBill");
        co.isIntegrationSoftwareConnected = c.qBool("IsIntegrationSoftwareConnected");
        return base(true, 200, chosen.name + " is connected to " + co.name + ".", null);
    }

    /** QBOConnectDisConnectRes of the company. */
    static Map<String, Object> connection(Company co) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("companyId", co.id);
        d.put("integrationWith", co.integrationWith);
        d.put("accountId", co.selectedAccountId);
        d.put("selectedFreshBooksBusinessName", co.selectedFreshBooksBusinessName);
        d.put("isQuickBooksConnected", co.isQuickBooksConnected);
        d.put("isIntegrationSoftwareConnected", co.isIntegrationSoftwareConnected);
        return d;
    }

    // POST api/QuickBook/Connect?code=<realm id>&companyId: the realm must be one the company's sign-in granted
    static Object connectQbo(State st, Call c) {
        Company co = company(st, c, c.qInt("companyId"));
        if (co == null) return notYours();
        ProviderAccount a = connected(st, co, QBO);
        Business realm = null;
        if (a != null) for (Business b : a.businesses) if (b.accountId.equals(c.q("code"))) realm = b;
        if (realm == null) return generic(false, 401, "Please sign in to QuickBooks Online again.", null);
        co.selectedAccountId = realm.accountId;
        co.selectedFreshBooksBusinessName = realm.name;
        co.isQuickBooksConnected = true;
        co.isIntegrationSoftwareConnected = true;
        return generic(true, 200, "Connected to QuickBooks Online.", connection(co));
    }

    // POST api/QuickBook/Disconnect?companyId, api/xero/Disconnect {companyId}, api/reckon/Disconnect?companyId
    static Object disconnect(State st, String service, Call c, Integer companyId) {
        Company co = company(st, c, companyId);
        if (co == null) return notYours();
        if (!service.equals(co.integrationWith)) return generic(false, 400, service + " is not connected to " + co.name + ".", null);
        co.isQuickBooksConnected = false;
        co.isIntegrationSoftwareConnected = false;
        // The Xero endpoint takes two body models and answers both, so it carries no data.
        return generic(true, 200, "Disconnected from " + service + ".", service.equals(XERO) ? null : connection(co));
    }

    // POST api/user/GetCompanyByAccountIdAsync {AccountId} → the user's companies that chose that book
    static Object companiesByAccount(State st, Call c) {
        User u = st.user(c.session.emailId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : Accounts.companiesOf(st, u)) {
            if (c.b("AccountId") != null && c.b("AccountId").equals(e.get("selectedAccountId"))) list.add(e);
        }
        return list;
    }

    // POST api/quickbooksdesktop/InsertMMC_QBD_Connection {companyId, emailId} → a new connection secret
    static Object desktopSecret(State st, Call c) {
        Company co = company(st, c, c.bInt("companyId"));
        if (co == null) return notYours();
        co.connectionSecret = State.randomToken().substring(0, 24);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("companyId", co.id);
        d.put("connectionId", co.connectionSecret);
        d.put("emailId", c.b("emailId"));
        return generic(true, 200, "Your QuickBooks Desktop connection secret is ready.", d);
    }

    // POST /api/quickbook/UpdateIntegrationData  UpdateIntegrationDataRequest → UpdateIntegrationDataResponse
    static Object updateIntegrationData(State st, Call c) {
        Company co = company(st, c, c.bInt("companyId"));
        if (co == null) return notYours();
        Map<String, Object> r = new LinkedHashMap<>();
        if (co.connectionSecret == null || !co.connectionSecret.equals(c.b("connectionSecret"))) {
            r.put("success", false);
            r.put("statuscode", 400);
            r.put("message", "The connection secret does not match.");
            return r;
        }
        co.integrationWith = c.b("integrationWith");
        co.integrationLogin = null;
        co.isQuickBooksConnected = "true".equals(c.b("quickBooksConnected"));
        co.isIntegrationSoftwareConnected = "true".equals(c.b("integrationSoftwareConnected"));
        co.canPushFreshBooksBill = "true".equals(c.b("canPushFreshBooksBill"));
        co.selectedBusinessId = c.bInt("businessId");
        co.selectedAccountId = null;
        Map<String, Object> d = connection(co);
        d.put("companyName", co.name);
        d.put("connectionSecret", co.connectionSecret);
        d.put("mmcDefaultCurrency", co.mmcDefaultCurrency);
        d.put("mmcDefaultCurrencySymbol", co.mmcDefaultCurrencySymbol);
        d.put("success", true);
        r.put("success", true);
        r.put("statuscode", 200);
        r.put("message", "QuickBooks Desktop is set up for " + co.name + ".");
        r.put("data", null);
        r.put("dataUpdateResponse", d);
        return r;
    }

    // POST /api/User/SignupForFreshBooksByAccountSettigs  FreshBooksSignupRequestAS → SignupLoginResponse:
    // a new company owned by the user, connected to the business, on the logged-in company's plan
    static Object newCompany(State st, Call c) {
        User u = st.user(c.session.emailId);
        Company from = company(st, c, c.bInt("loggedInCompanyId"));
        if (from == null || u == null || !u.emailId.equalsIgnoreCase(c.b("EmailId"))) return notYours();
        Map<String, Object> r = new LinkedHashMap<>();
        String service = c.b("integrationWith");
        ProviderAccount a = c.b("AccessToken") != null ? holder(st, c.b("AccessToken")) : connected(st, from, service);
        Business chosen = null;
        if (a != null && a.provider.equals(service)) {
            for (Business b : a.businesses) if (Arrays.asList(b.accountId, String.valueOf(b.id)).contains(c.b("AccountId"))) chosen = b;
        }
        Company taken = chosen == null ? null : chosenBy(st, a, chosen, from);
        if (chosen == null || taken != null) {
            r.put("success", false);
            r.put("message", chosen == null ? "The business is not in your " + service + " account." : taken.name + " is already connected to " + chosen.name + ".");
            return r;
        }
        Company co = new Company();
        for (Company other : st.companies) co.id = Math.max(co.id, other.id + 1);
        co.name = c.b("Company");
        co.integrationWith = service;
        co.integrationLogin = a.emailId;
        co.selectedBusinessId = chosen.id;
        co.selectedAccountId = chosen.accountId;
        co.selectedFreshBooksBusinessName = chosen.name;
        co.isIntegrationSoftwareConnected = "true".equals(c.b("IsIntegrationSoftwareConnected"));
        co.isQuickBooksConnected = "true".equals(c.b("isQuickBooksConnected"));
        co.isFreshbookAuthorize = service.equals(FRESHBOOKS);
        co.canPushFreshBooksBill = "true".equals(c.b("canPushFreshBooksBill"));
        if (chosen.currency != null) co.mmcDefaultCurrency = chosen.currency;
        co.subscription = from.subscription;
        st.companies.add(co);
        Membership m = new Membership();
        m.userId = u.id;
        m.companyId = co.id;
        m.role = "Owner";
        m.createdBy = u.emailId;
        m.createdDate = State.format(new java.util.Date());
        m.emailInAddress = co.name.toLowerCase().replaceAll("[^a-z0-9]", "") + "." + u.firstName.toLowerCase() + "@in.receipts.example";
        st.memberships.add(m);
        Token t = st.issueTokens(u.emailId, co.id);
        r.put("success", true);
        r.put("message", co.name + " is created.");
        r.put("access_token", t.accessToken);
        r.put("refresh_token", t.refreshToken);
        r.put("user_type", m.role);
        r.put("company", co.name);
        r.put("companyId", co.id);
        r.put("id", u.id);
        r.put("emailId", u.emailId);
        r.put("firstName", u.firstName);
        r.put("lastName", u.lastName);
        r.put("subscriptionType", co.subscription.subscriptionType);
        r.put("subscriptionCreatedDate", co.subscription.subscriptionCreatedDate);
        r.put("subscriptionExpiryDate", co.subscription.subscriptionExpiryDate);
        r.put("gracePeriod", co.subscription.gracePeriod);
        r.put("isFreeTrial", co.subscription.isFreeTrial);
        r.put("emailInAddress", m.emailInAddress);
        r.put("selectedFreshBooksBusinessName", co.selectedFreshBooksBusinessName);
        r.put("integrationWith", co.integrationWith);
        r.put("isQuickBooksConnected", co.isQuickBooksConnected);
        r.put("isIntegrationSoftwareConnected", co.isIntegrationSoftwareConnected);
        r.put("isFreshbookAuthorize", co.isFreshbookAuthorize);
        r.put("canPushFreshBooksBill", co.canPushFreshBooksBill);
        r.put("mmcDefaultCurrency", co.mmcDefaultCurrency);
        r.put("mmcDefaultCurrencySymbol", co.mmcDefaultCurrencySymbol);
        return r;
    }
}
