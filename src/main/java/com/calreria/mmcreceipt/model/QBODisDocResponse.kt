/*
 * Receives a parsed discovery document whose JSON keys, mapped by @SerializedName, follow OpenID
 * Connect discovery metadata: the authorization, token, revocation and userinfo endpoints, the
 * issuer, the key set URI and the lists of supported claims, algorithms, scopes and methods.
 */
package com.calreria.mmcreceipt.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the JSON leaves its field null and
 * callers must check before using an endpoint.
 */
data class QBODisDocResponse(@SerializedName("authorization_endpoint") var authorizationEndpoint: String? = null,
                             @SerializedName("claims_supported") var claimsSupported: List<String>? = null,
                             @SerializedName("id_token_signing_alg_values_supported") var idTokenSigningAlgValuesSupported: List<String>? = null,
                             @SerializedName("issuer") var issuer: String? = null,
                             @SerializedName("jwks_uri") var jwksUri: String? = null,
                             @SerializedName("response_types_supported") var responseTypesSupported: List<String>? = null,
                             @SerializedName("revocation_endpoint") var revocationEndpoint: String? = null,
                             @SerializedName("scopes_supported") var scopesSupported: List<String>? = null,
                             @SerializedName("subject_types_supported") var subjectTypesSupported: List<String>? = null,
                             @SerializedName("token_endpoint") var tokenEndpoint: String? = null,
                             @SerializedName("token_endpoint_auth_methods_supported") var tokenEndpointAuthMethodsSupported: List<String>? = null,
                             @SerializedName("userinfo_endpoint") var userinfoEndpoint: String? = null)
