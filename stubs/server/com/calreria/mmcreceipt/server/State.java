// Stands in for the app server's database: companies with their subscriptions, users, their
// memberships (role per company), documents, password-reset requests and the issued tokens, all in
// memory. Loaded at start from stubs/server/data.json; everything is public so a test can read or
// change it by its own code (synchronize on the State while the server runs).
package com.calreria.mmcreceipt.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class State {
    /** The server's date format (ProjectUtils.SERVER_DATE_FORMAT), in the JVM's time zone. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public AppConfig config = new AppConfig();
    public List<Company> companies = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Membership> memberships = new ArrayList<>();
    public List<Document> documents = new ArrayList<>();
    /** GetAllCurrency's list: {code, symbol}. */
    public List<Map<String, Object>> currencies = new ArrayList<>();
    /** What each company's accounting software holds (categories, customers, vendors, tax rates, …). */
    public List<IntegrationList> integrationLists = new ArrayList<>();

    /** What ForgotPassword was asked (it sends no mail). */
    public transient List<PasswordReset> passwordResets = new ArrayList<>();
    public transient Map<String, Token> accessTokens = new HashMap<>();
    public transient Map<String, Token> refreshTokens = new HashMap<>();
    /** How long a new access token is good for; a test may shorten it. */
    public transient long accessTokenLifetimeMillis = 24L * 60 * 60 * 1000;
    public transient long refreshTokenLifetimeMillis = 30L * 24 * 60 * 60 * 1000;
    /** How far the phone's clock has been moved on past the machine's (its `wait`): the server's clock moves with it. */
    public transient volatile long clockAheadMillis;

    public static class AppConfig {
        public String appversion;
        public String androidAppVersion;
        public boolean isForceUpdate;
        public boolean isActive = true;
    }

    /** Field names are the JSON keys the app reads (GetCompanyDetailsByEmailIdResponse). */
    public static class Company {
        public int id;
        public String name;
        public boolean isDeleted;
        public boolean isPartnerPracticeAccount;
        public String mmcDefaultCurrency = "USD";
        public String mmcDefaultCurrencySymbol = "$";
        public String integrationWith;
        public boolean isIntegrationSoftwareConnected;
        public boolean isQuickBooksConnected;
        public String quickBooksOnlineRegion;
        public String connectionSecret;
        public String accountId;
        public String selectedAccountId;
        public Integer businessId;
        public Integer selectedBusinessId;
        public String freshBooksBusinessName;
        public String selectedFreshBooksBusinessName;
        public boolean isFreshbookAuthorize;
        public boolean canPushFreshBooksBill;
        public boolean isLineItemProcess;
        public boolean isOnlyOCRAndStorage;
        public Subscription subscription = new Subscription();
        /** The login of the accounting service's account connected (Integrations), or null. */
        public String integrationLogin;
    }

    /** A company's plan, as stored; SubscriptionModelMessages computes its answer from it. */
    public static class Subscription {
        public String subscriptionType = "Free Trial";
        public boolean isFreeTrial = true;
        public String subscriptionCreatedDate;
        public String subscriptionExpiryDate;
        public int gracePeriod;
        public Double subscriptionAmount;
        public String subscriptionCurrency;
        public String subscriptionId;
    }

    public static class User {
        public int id;
        public String emailId;
        public String password;
        public String firstName;
        public String lastName;
        public String phoneNumber;
        public String address;
        public String country;
        public String createdDate;
        /** Recorded at each login. */
        public String registrationId;
        public String mobileDeviceType;
        public String appVersion;
        /** Saved by User/SaveUserDetail. */
        public String position;
        public String city;
        public String state;
        public String zip;
    }

    public static class Membership {
        public int userId;
        public int companyId;
        public String role;
        public boolean isActive = true;
        public boolean canViewReceipt = true;
        public String emailInAddress;
        public String createdBy;
        public String createdDate;
    }

    /** A document (receipt, sales invoice, bank statement); fields named as in ReceiptModel plus the server's own. */
    public static class Document {
        public int id;
        public int companyId;
        public String createdBy;
        public String assignTo;
        public String uploadedBy;
        public String status;
        public boolean isArchived;
        public boolean isRejected;
        public boolean isReceiptRead;
        public boolean isExpense;
        public boolean isSalesInvoice;
        public boolean isBankStatement;
        public String createdDate;
        public String vendorName;
        public String category;
        public String categoryId;
        public Double totalAmount;
        public String subtotal;
        public Double taxAmount;
        public String currency;
        public String symbol;
        public String billDate;
        public String billNumber;
        public String description;
        public String note;
        public String url;
        public String vendorAddress;
        public String phoneNumber;
        public boolean isTaxInclusive;
        public String paymentAccount;
        public String paymentAccountId;
        public boolean markAsBillable;
        public String clientId;
        public boolean addMarkupFB;
        public Double markupPercentFB;
        public boolean isManualBill;
        public boolean isQueuedToQuickBooksDesktop;
        /** As LineItem's JSON (itemName, qty, totalPrice, taxAmount, freshBooksCategoryId, …). */
        public List<JsonObject> lineItems = new ArrayList<>();
        /** A manual sales invoice's tax (Invoices.java). */
        public String taxRate;
        public String taxRateId;
        // a bank statement's own (Banks.java)
        public String nameOfBank;
        public String accountNumber;
        public String bankStatementFrom;
        public String bankStateTo;
        public String bankStatementUrl;
        public String statementType;
        public String specialInstruction;
        public String password;
        public String taxType;
        public boolean includeReceiptFB;
        /** An upload's bytes, as Banks' duplicate check compares them (not sent to the app). */
        public transient String fileHash;
    }

    public static class PasswordReset {
        public String email;
        public boolean known;
        public String requestedAt;
        public String resetCode;
    }

    public static class Token {
        public String accessToken;
        public String refreshToken;
        public String emailId;
        public Integer companyId;
        public long accessExpiresAt;
        public long refreshExpiresAt;
        public boolean refreshUsed;
    }

    public static State load(Path file) {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, State.class);
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in: cannot read " + file.toAbsolutePath(), e);
        }
    }

    // --- look-ups

    public Company company(Integer id) {
        if (id == null) return null;
        for (Company c : companies) if (c.id == id) return c;
        return null;
    }

    public Document document(Integer id) {
        if (id == null) return null;
        for (Document d : documents) if (d.id == id) return d;
        return null;
    }

    public User user(String email) {
        if (email == null) return null;
        for (User u : users) if (u.emailId.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public Membership membership(User u, Integer companyId) {
        if (u == null || companyId == null) return null;
        for (Membership m : memberships) if (m.userId == u.id && m.companyId == companyId) return m;
        return null;
    }

    public List<Membership> memberships(User u) {
        List<Membership> out = new ArrayList<>();
        if (u != null) for (Membership m : memberships) if (m.userId == u.id && company(m.companyId) != null) out.add(m);
        return out;
    }

    public static int roleId(String role) {
        if (role == null) return 0;
        switch (role) {
            case "Administrator": return 1;
            case "Manager": return 2;
            case "Accountant": return 3;
            case "Employee": return 4;
            case "Owner": return 5;
            default: return 0;
        }
    }

    // --- tokens

    private static final SecureRandom RANDOM = new SecureRandom();

    static String randomToken() {
        byte[] b = new byte[32];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    public Token issueTokens(String email, Integer companyId) {
        Token t = new Token();
        long now = now();
        t.accessToken = randomToken();
        t.refreshToken = randomToken();
        t.emailId = email;
        t.companyId = companyId;
        t.accessExpiresAt = now + accessTokenLifetimeMillis;
        t.refreshExpiresAt = now + refreshTokenLifetimeMillis;
        accessTokens.put(t.accessToken, t);
        refreshTokens.put(t.refreshToken, t);
        return t;
    }

    /** The session of a bearer token, or null if it is unknown or expired. */
    public Token session(String accessToken) {
        Token t = accessToken == null ? null : accessTokens.get(accessToken);
        return t != null && now() < t.accessExpiresAt ? t : null;
    }

    /** The server's clock: the machine's, moved on as far as the phone's. */
    public long now() {
        return System.currentTimeMillis() + clockAheadMillis;
    }

    // --- dates

    public static String format(Date d) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(d);
    }

    public static Date parse(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    // --- sign-up (SignUp.java)

    public List<Country> countries = new ArrayList<>();
    public List<Platform> integrationPlatforms = new ArrayList<>();
    public List<Platform> communicationPlatforms = new ArrayList<>();
    /** What each sign-up answered beyond the user and the company. */
    public List<SignUpAnswers> signUps = new ArrayList<>();
    /** The feedback sent (InsertSuggestion1). */
    public List<Suggestion> suggestions = new ArrayList<>();

    /** Field names are the JSON keys the app reads (GetAllCountriesResponse). */
    public static class Country {
        public int countryID;
        public String countryName;
        public String isO3;
    }

    /** IntegrationCommunicationPlatformsResponse. */
    public static class Platform {
        public int id;
        public String name;
    }

    public static class SignUpAnswers {
        public int userId;
        public int companyId;
        public Integer countryId;
        public String referredBy;
        public String integrationPlatform;
        public String communicationPlatform;
        public String otherPlatform;
        public String reasonForChoosingMMC;
    }

    /** Accounts of the accounting services' sign-in pages (SignUp.java, Integrations.java). */
    public List<ProviderAccount> providerAccounts = new ArrayList<>();
    /** Codes and access tokens those pages and token endpoints have issued. */
    public transient Map<String, ProviderGrant> providerCodes = new HashMap<>();
    public transient Map<String, ProviderGrant> providerTokens = new HashMap<>();

    public static class ProviderAccount {
        public String provider;
        /** The account's id at the service. */
        public String id;
        public String emailId;
        public String firstName;
        public String lastName;
        public String phone;
        public List<Business> businesses = new ArrayList<>();
    }

    /** A FreshBooks business, ZarMoney site, QuickBooks company (realm), Xero organisation or Reckon book of a provider account. */
    public static class Business {
        public int id;
        /** Its id at the service where that is text (FreshBooks account, QuickBooks realm, Xero tenant, Reckon book). */
        public String accountId;
        public String name;
        public String currency;
        public String countryCode;
        public boolean isOwner = true;
    }

    public static class ProviderGrant {
        public String provider;
        public String emailId;
        public String redirectUri;
        public String code;
        public String accessToken;
    }

    public ProviderAccount providerAccount(String provider, String email) {
        for (ProviderAccount a : providerAccounts) {
            if (a.provider.equals(provider) && email != null && a.emailId.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** Field names are the JSON keys of InsertsuggestionResponse. */
    public static class Suggestion {
        public String clientEmail;
        public String clientName;
        public Integer companyId;
        public String createdDate;
        public String integrationWith;
        public String modifiedDate;
        public String status;
        public String suggestion;
        public String userId;
    }

    public Country country(String name) {
        if (name == null) return null;
        for (Country c : countries) if (c.countryName.equalsIgnoreCase(name.trim())) return c;
        return null;
    }

    // --- the pushes to the accounting services

    /** Every document pushed to an accounting service, in order. */
    public List<Push> pushes = new ArrayList<>();

    public static class Push {
        public int id;
        public int docId;
        public int companyId;
        public String integration;
        /** "bill", "expense" or "invoice". */
        public String kind;
        public String pushedBy;
        public String pushedAt;
        /** The item the app sent, as JSON. */
        public String request;
    }

    /** One list of a company's accounting software, as the app's models name its fields. */
    public static class IntegrationList {
        public int companyId;
        public String integration;
        public String list;
        public List<Map<String, Object>> items = new ArrayList<>();
    }

    // --- bank statements (Banks.java): the banks and their statement formats

    public List<Bank> banks = new ArrayList<>();
    public List<StatementFormat> statementFormats = new ArrayList<>();

    /** Field names are the JSON keys the app reads (GetAllBankresponse). */
    public static class Bank {
        public int id;
        public String name;
        public String address;
        public String city;
        public String state;
        public String country;
        public String region;
    }

    /** Field names are the JSON keys the app reads (GetAllStatementFormatByBankIdResponse). */
    public static class StatementFormat {
        public int id;
        public int bankId;
        public String formatName;
        public String formatUrl;
        public String transactionType;
        public String createdDate;
        public String modifiedDate;
    }

    /** A receipt's line items (the document's own list; none for an unknown id). */
    public List<JsonObject> lineItemsOf(int receiptId) {
        Document d = document(receiptId);
        return d == null ? new ArrayList<>() : d.lineItems;
    }

    // --- members and invitations (Members.java)

    /** Invitations between a company and an accountant or client (insertInvite, insertInviteDetail). */
    public List<Invite> invites = new ArrayList<>();
    /** Each member invited by User/InviteUser, with the password the app generated. */
    public List<InvitedMember> invitedMembers = new ArrayList<>();

    public static class Invite {
        public int id;
        public String accountantEmail;
        public String fName;
        public String lName;
        public String individualEmail;
        public String inviteBy;
        public boolean isAccepted;
        public String status;
        public String createdDate;
        /** The companies the invitation is for (insertInviteDetail). */
        public List<Integer> companyIds = new ArrayList<>();
    }

    public static class InvitedMember {
        public String emailId;
        public int companyId;
        public String role;
        public String password;
        /** False when the email already had an account (its password stays). */
        public boolean newUser;
    }

    /** A partner practice's client companies (Members.java). */
    public List<Client> clients = new ArrayList<>();

    public static class Client {
        public int id;
        public int companyId;
        /** The partner practice's company. */
        public int accountantCompanyId;
        public boolean isDeletedByAccountant;
    }

    /** Uploads held back as duplicates until InsertNewReceipt inserts them (Banks.java). */
    public transient List<Document> heldUploads = new ArrayList<>();
    /** The bytes of each file uploaded, by its path here (Storage.java serves them). */
    public transient Map<String, byte[]> files = new HashMap<>();
}
