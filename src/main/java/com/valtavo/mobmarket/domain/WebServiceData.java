package com.valtavo.mobmarket.domain;

/*
 * Classe que reune variáveis usados pela comunicacao com a API.
 * 
 * Obs.: a maioria das variáveis começa por API ou USER.
 */
public class WebServiceData {
	
	/*
	 * VARIÁVEIS COMUNS À API E AOS PARÂMETROS
	 */
	// CHAVE LOCALE
	public static final String USER_KEY_LOCALE = "locale";
	/**
	 * These are two-letter language codes sent as the value of the "locale" key.
	 */
	public static final String ENGLISH_CODE = "en";
	public static final String PORTUGUESE_CODE = "pt";
	// CHAVE USER
	public static final String USER_KEY_USER = "user";
	// CHAVE ACCESS TOKEN
	public static final String USER_KEY_ACCESS_TOKEN = "access_token";
	// CHAVE AUTH TOKEN
	public static final String USER_KEY_AUTH_TOKEN = "auth_token";
	// CHAVE NAME
	public static final String USER_KEY_NAME = "name";
	// CHAVE EMAIL
	public static final String USER_KEY_EMAIL = "email";
	// CHAVE BIRTH
	public static final String USER_KEY_BIRTH = "birth";
	// CHAVE PASSWORD
	public static final String USER_KEY_PASS = "pass";
	// CHAVE FACEBOOK ID
	public static final String USER_KEY_FACEBOOK_ID = "facebook_id";
	// CHAVE PICTURE URL
	public static final String USER_KEY_PICTURE_URL = "picture_url";
	// CHAVE ID
	public static final String USER_KEY_ID = "id";
	// CHAVE UPDATED AT
	public static final String USER_KEY_UPDATED_AT = "int_updated_at";
	
	
	/*
	 * VARIÁVEIS COMUNS AOS MÉTODOS HTTP AO SERVIDOR
	 */
	// DA API
	// SIGN UP
	public static final String API_SIGNUP = "/api/sign_up.json?";
	/**
	 * These keys have neither "=" nor "&", so they are plain field names, not URL fragments, and
	 * cannot be concatenated onto the path the way the project content keys are.
	 */
	public static final String API_SIGNUP_KEY_USER = "user";
	public static final String API_SIGNUP_KEY_NAME = "name";
	public static final String API_SIGNUP_KEY_PICTURE = "picture";
	public static final String API_SIGNUP_KEY_EMAIL = "email";
	public static final String API_SIGNUP_KEY_PASSWORD = "password";
	public static final String API_SIGNUP_KEY_PASSWORD_CONFIRMATION = "password_confirmation";
	public static final String API_SIGNUP_KEY_AUTH_TOKEN = "auth_token";
	public static final String API_SIGNUP_KEY_LOCALE = "locale";
	public static final String API_SIGNUP_KEY_CURRENT_PASSWORD = "current_password";
	// UPDATE USER
	public static final String API_UPDATE_USER = "/api/update_user.json?";
	public static final String API_UPDATE_USER_KEY_USER = "user";
	public static final String API_UPDATE_USER_KEY_NAME = "name";
	public static final String API_UPDATE_USER_KEY_EMAIL = "email";
	public static final String API_UPDATE_USER_KEY_PASSWORD = "password";
	public static final String API_UPDATE_USER_KEY_PICTURE = "picture"; // FOTO
	public static final String API_UPDATE_USER_KEY_AUTH_TOKEN = "auth_token";
	public static final String API_UPDATE_USER_KEY_LOCALE = "locale";
	// LOG IN
	public static final String API_LOG_IN = "/api/log_in.json?";
	public static final String API_LOG_IN_KEY_USER = "user";
	public static final String API_LOG_IN_KEY_PASSWORD = "password";
	public static final String API_LOG_IN_KEY_EMAIL = "email";
	public static final String API_LOG_IN_KEY_LOCALE = "locale";
	// SEND USER
	public static final String API_SEND_USER = "/api/send_user.json?";
	public static final String API_SEND_USER_KEY_USER = "user";
	public static final String API_SEND_USER_KEY_APP_KEY = "app_key";
	public static final String API_SEND_USER_KEY_EMAIL = "email";
	public static final String API_SEND_USER_KEY_NAME = "name";
	public static final String API_SEND_USER_KEY_BIRTH = "birth";
	public static final String API_SEND_USER_KEY_FACEBOOK_ID = "facebook_id";
	public static final String API_SEND_USER_KEY_ACCESS_TOKEN = "access_token";
	// USERS WITH UPDATED USER FEATURE VALUES
	public static final String API_USER_FEATURE_VALUES_KEY_USER_FEATURE_VALUES_IDS = "user_feature_values";
	/**
	 * The same name the pull request sends in its "&server_id=" fragment.
	 */
	public static final String API_USER_FEATURE_VALUES_KEY_SERVER_ID = "server_id";
	public static final String API_USER_FEATURE_VALUES_KEY_USER_FEATURE_VALUE_UPDATED_AT = "user_feature_value_updated_at";
	// SEND USER FEATURE VALUES
	public static final String API_SEND_USER_FEATURE_VALUES = "/api/send_user_features.json?";
	/**
	 * This is the same string as the updated-at key of the previous group, so both constants refer
	 * to the same field name.
	 */
	public static final String API_SEND_USER_KEY_USER_FEATURE_VALUE_UPDATED_AT = "user_feature_value_updated_at";
	
	/*
	 * VARIÁVEIS SOMENTE DOS MÉTODOS HTTP AO SERVIDOR
	 */
	// PROJECT CONTENT
	public static final String API_PROJECT_CONTENT = "/api/project_content.json?";
	/**
	 * app_key= has no leading "&" because it follows the "?" that ends API_PROJECT_CONTENT, so it
	 * must be appended first, and every other key in this group starts with "&" and goes after it.
	 * Example: path + "app_key=" + K + "&menu_updated_at=" + 123 gives
	 * "/api/project_content.json?app_key=K&menu_updated_at=123".
	 */
	public static final String API_PROJECT_CONTENT_KEY_APP_KEY = "app_key=";
	public static final String API_PROJECT_CONTENT_KEY_PROJECT_UPDATED_AT = "&project_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_PROJECT_PARKING_UPDATED_AT = "&project_parking_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_MENU_UPDATED_AT = "&menu_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_SUBMENU_UPDATED_AT = "&submenu_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_SUBMENU_GROUP_UPDATED_AT = "&submenu_group_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_SUBMENU_ITEM_UPDATED_AT = "&submenu_item_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_SUBMENU_GROUP_ITEM_UPDATED_AT = "&submenu_group_item_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_IMAGE_UPDATED_AT = "&image_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_ITEM_UPDATED_AT = "&item_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_FEATURE_UPDATED_AT = "&feature_updated_at=";
	public static final String API_PROJECT_CONTENT_KEY_FEATURE_VALUE_UPDATED_AT = "&feature_value_updated_at=";
	// PULL USER FEATURE VALUES
	public static final String API_PULL_USER_FEATURE_VALUE = "/api/active_user_feature_values_with_server_id.json?";
	/**
	 * Both keys start with "&" and this group has no app_key fragment, so they can only be
	 * appended to a URL that already holds a parameter, such as the full pull link further below
	 * that ends with app_key.
	 */
	public static final String API_PULL_USER_FEATURE_VALUE_KEY_UPDATED_AT = "&user_feature_value_updated_at=";
	public static final String API_PULL_USER_FEATURE_VALUE_KEY_SERVER_ID = "&server_id=";
	// RELOAD FRIENDS
	public static final String API_RELOAD_FRIENDS = "/api/reload_friends.json?";
	/**
	 * This follows the same rule as project content: app_key goes right after the "?", and the "&"
	 * keys follow it.
	 */
	public static final String API_RELOAD_FRIENDS_KEY_APP_KEY = "app_key=";
	/**
	 * The timestamp sent here uses the user feature value name, the same one the pull request
	 * uses, not a friends-specific name.
	 */
	public static final String API_RELOAD_FRIENDS_KEY_UPDATED_AT = "&user_feature_value_updated_at=";
	public static final String API_RELOAD_FRIENDS_KEY_USER_ID = "&user_id=";
	// USERS WITH FACEBOOK TOKEN
	public static final String API_USERS_WITH_FB_TOKEN = "/api/users_using_app_with_access_token.json?";
	/**
	 * app_key comes first after the "?", and the access token and Facebook id fragments follow
	 * with their "&".
	 */
	public static final String API_USERS_WITH_FB_TOKEN_KEY_APP_KEY = "app_key=";
	public static final String API_USERS_WITH_FB_TOKEN_KEY_ACCESS_TOKEN = "&access_token=";
	public static final String API_USERS_WITH_FB_TOKEN_KEY_FB_ID = "&facebook_id=";
	/**
	 * These are plain names without "&" or "=", unlike the query fragments above them in this
	 * group, so they are never concatenated onto the URL.
	 */
	public static final String API_USERS_WITH_FB_TOKEN_KEY_FOLLOWING = "following";
	public static final String API_USERS_WITH_FB_TOKEN_KEY_NOT_USING_APP = "not_using_app";
	public static final String API_USERS_WITH_FB_TOKEN_KEY_UNFOLLOWING = "unfollowing";
	// USERS USING APP WITH EMAILS
	public static final String API_USING_APP_WITH_EMAIL = "/api/users_using_app_with_emails.json?";
	public static final String API_USING_APP_WITH_EMAIL_KEY_EMAILS = "emails";
	public static final String API_USING_APP_WITH_EMAIL_KEY_USER_ID = "user_id";
	public static final String API_USING_APP_WITH_EMAIL_KEY_FOLLOWING = "following";
	public static final String API_USING_APP_WITH_EMAIL_KEY_NOT_USING_APP = "not_using_app";
	public static final String API_USING_APP_WITH_EMAIL_KEY_UNFOLLOWING = "unfollowing";
	// SEARCH USER WITH TEXT 
	public static final String API_SEARCH_USER_WITH_TEXT = "/api/search_users_with_text.json?";
	/**
	 * This key is declared before the app_key fragment but begins with "&", so in the URL it must
	 * still come after "app_key=", the only key here without "&".
	 */
	public static final String API_SEARCH_USER_WITH_TEXT_KEY_USER_ID = "&user_id=";
	public static final String API_SEARCH_USER_WITH_TEXT_KEY_APP_KEY = "app_key=";
	public static final String API_SEARCH_USER_WITH_TEXT_KEY_TEXT = "&text=";
	/**
	 * Only following and unfollowing appear here, and this group has no not_using_app key, unlike
	 * the two friend-lookup groups above.
	 */
	public static final String API_SEARCH_USER_WITH_TEXT_KEY_FOLLOWING = "following";
	public static final String API_SEARCH_USER_WITH_TEXT_KEY_UNFOLLOWING = "unfollowing";
	// FOLLOW USER
	public static final String API_FOLLOW_USER = "/api/follow_user.json?";
	public static final String API_FOLLOW_USER_KEY_FRIEND_FEATURE_VALUES = "friend_feature_values";
	public static final String API_FOLLOW_USER_KEY_USER_ID = "user_id";
	public static final String API_FOLLOW_USER_KEY_FRIEND_ID = "friend_id";
	public static final String API_FOLLOW_USER_KEY_FRIEND = "friend";
	// UNFOLLOW USER
	public static final String API_UNFOLLOW_USER = "/api/unfollow_user.json?";
	public static final String API_UNFOLLOW_USER_KEY_USER_ID = "user_id";
	public static final String API_UNFOLLOW_USER_KEY_FRIEND_ID = "friend_id";
	
	
	/*
	 * VARIÁVEIS DA API, MAS NÃO DE UM MÉTODO HTTP AO SERVIDOR
	 */
	// LINK DA PÁGINA COM PROJECT CONTENT JSON
	public static final String API_METHOD_PROJECT_CONTENT = "http://api.example/api/project_content.json?app_key=YOUR_APP_KEY";
	// LINK DA PÁGINA COM ATUALIZACAO DE USER FEATURE VALUE
	public static final String API_METHOD_PULL_USER_FEATURE_VALUE = "http://api.example/api/active_user_feature_values_with_server_id.json?app_key=YOUR_APP_KEY";
	// LINK DA PÁGINA PARA PEGAR OS AMIGOS ATUALIZADOS
	public static final String API_METHOD_RELOAD_FRIENDS = "http://api.example/api/reload_friends.json?app_key=YOUR_APP_KEY";
	// LINK DA PÁGINA PARA USUARIOS COM FACEBOOK ID ENVIADOS
	public static final String API_USERS_WITH_FB_TOKEN_CONTENT = "http://api.example/api/users_using_app_with_access_token.json?app_key=YOUR_APP_KEY";
	// LINK DA PÁGINA PARA BUSCA DE USUARIOS POR TEXTO
	public static final String API_SEARCH_USER_WITH_TEXT_CONTENT = "http://api.example/api/search_users_with_text.json?app_key=YOUR_APP_KEY";
	// ERRO DA ACAO DE CADASTRAR ERRO COM FACEBOOK TOKEN
	public static final int API_ERROR_INSTANTIATING_USER = 1;
	/**
	 * Error codes restart at 1 in every group below, so a number like 2 identifies an error only
	 * together with its request type from the API_ERROR_TYPE_ constants.
	 */
	public static final int API_ERROR_USER_USING_FACEBOOK_ACCOUNT = 2;
	// ERROS DA ACAO DE ATUALIZAR USUARIO
	public static final int API_ERROR_USER_NOT_FOUND = 1;
	public static final int API_ERROR_UPDATING_USER = 2;
	public static final int API_ERROR_EMAIL_ALREADY_TAKEN = 2;
	// ERROS DA ACAO DE FAZER LOGIN
	public static final int API_ERROR_LOGIN_INVALID_EMAIL_OR_PASSWORD = 1;
	public static final int API_ERROR_INVALID_CURRENT_PASSWORD = 3;
	
	// TIPOS DE REQUISICOES E ERROS:
	// Login: erro tipo 1
	public static final int API_ERROR_TYPE_LOGIN = 1;
	// Cadastro: erro tipo 2
	public static final int API_ERROR_TYPE_SIGNUP = 2;
	// Update user: erro tipo 3
	public static final int API_ERROR_TYPE_UPDATE_USER = 3;
	// Follow user: erro tipo 4
	public static final int API_ERROR_TYPE_FOLLOW_USER = 4;
	// UnFollow user: erro tipo 5
	public static final int API_ERROR_TYPE_UNFOLLOW_USER = 5;
	// Search user with text: erro tipo 6
	public static final int API_ERROR_TYPE_SEARCH_USER_WITH_TEXT = 6;
	// Usuários usando aplicativo com emails enviados
	public static final int API_ERROR_TYPE_USING_APP_WITH_EMAIL = 7;
	// Usuários usando aplicativo com Facebook token
	public static final int API_ERROR_TYPE_USERS_WITH_FB_TOKEN = 8;
	// ERROS DA REQUISICAO DE USERS WITH FB TOKEN
	public static final int API_ERROR_USERS_WITH_FB_TOKEN_1 = 1;
	public static final int API_ERROR_USERS_WITH_FB_TOKEN_2 = 2;
	public static final int API_ERROR_USERS_WITH_FB_TOKEN_3 = 3;
	// ERROS DA REQUISICAO DE USERS WITH EMAILS
	public static final int API_ERROR_USING_APP_WITH_EMAIL_1 = 1;
	public static final int API_ERROR_USING_APP_WITH_EMAIL_2 = 2;
	public static final int API_ERROR_USING_APP_WITH_EMAIL_3 = 3;
	// ERROS DA REQUISICAO FOLLOW USER
	public static final int API_ERROR_FOLLOW_USER_NOT_FOUND = 1;
	public static final int API_ERROR_FOLLOW_FOLLOWING_USER = 2;
	public static final int API_ERROR_FOLLOW_INVALID_PARAMS = 3;
	// ERROS DA REQUISICAO UN FOLLOW USER
	public static final int API_ERROR_UNFOLLOW_USER_NOT_FOUND = 1;
	public static final int API_ERROR_UNFOLLOW_FOLLOWING_USER = 2;
	public static final int API_ERROR_UNFOLLOW_INVALID_PARAMS = 3;
	public static final int API_ERROR_UNFOLLOW_USER_NOT_FOLLOWED = 4;
	// ERROS DA REQUISICAO SEARCH USER WITH TEXT 
	public static final int API_ERROR_SEARCH_USER_WITH_TEXT_1 = 1;
	public static final int API_ERROR_SEARCH_USER_WITH_TEXT_2 = 2;
	public static final int API_ERROR_SEARCH_USER_WITH_TEXT_3 = 3;
}
