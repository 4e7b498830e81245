/*
 * Declares, as a Retrofit interface, the HTTP calls the app makes to its backend, and Retrofit
 * builds the implementation at runtime from these annotations. Each method maps to one POST path,
 * under either a driver/ or a pelanggan/ prefix. The single parameter, where there is one, is
 * serialized as the request body by the converter set on the Retrofit instance, and the same
 * converter parses the reply into the declared response type. Calling a method sends nothing: the
 * returned Call runs only on execute() or enqueue(), and a Call instance can run only once.
 */
package app.riz.anterin.d.utils.api.service;

import app.riz.anterin.d.json.AcceptRequestJson;
import app.riz.anterin.d.json.AcceptResponseJson;
import app.riz.anterin.d.json.AllTransResponseJson;
import app.riz.anterin.d.json.BankResponseJson;
import app.riz.anterin.d.json.ChangePassRequestJson;
import app.riz.anterin.d.json.ChatMerchantResponseJson;
import app.riz.anterin.d.json.ChatRequestJson;
import app.riz.anterin.d.json.ChatRequestMerchant;
import app.riz.anterin.d.json.ChatResponseJson;
import app.riz.anterin.d.json.DatadriverResponse;
import app.riz.anterin.d.json.DeleteAdminChatRequestJson;
import app.riz.anterin.d.json.DetailRequestJson;
import app.riz.anterin.d.json.DetailTransResponseJson;
import app.riz.anterin.d.json.FcmResponse;
import app.riz.anterin.d.json.GeoApiRequestJson;
import app.riz.anterin.d.json.GeoApiResponseJson;
import app.riz.anterin.d.json.GetHomeRequestJson;
import app.riz.anterin.d.json.GetHomeResponseJson;
import app.riz.anterin.d.json.GetOnRequestJson;
import app.riz.anterin.d.json.HapusMenuRequest;
import app.riz.anterin.d.json.HapusMenuRespon;
import app.riz.anterin.d.json.IdRequestJson;
import app.riz.anterin.d.json.JobResponseJson;
import app.riz.anterin.d.json.LoginRequestJson;
import app.riz.anterin.d.json.LoginResponseJson;
import app.riz.anterin.d.json.OtpRequestJson;
import app.riz.anterin.d.json.OtpResponse;
import app.riz.anterin.d.json.OtpWaRequest;
import app.riz.anterin.d.json.PesananResponseJson;
import app.riz.anterin.d.json.PointRequest;
import app.riz.anterin.d.json.PointRequestJson;
import app.riz.anterin.d.json.PointResponse;
import app.riz.anterin.d.json.PointResponseJson;
import app.riz.anterin.d.json.PrivacyRequestJson;
import app.riz.anterin.d.json.PrivacyResponseJson;
import app.riz.anterin.d.json.ProfileResponseJson;
import app.riz.anterin.d.json.RedeemRequestJson;
import app.riz.anterin.d.json.RedeemResponseJson;
import app.riz.anterin.d.json.RegisterRequestJson;
import app.riz.anterin.d.json.RegisterResponseJson;
import app.riz.anterin.d.json.ResponseJson;
import app.riz.anterin.d.json.SaveStatusRequest;
import app.riz.anterin.d.json.SaveStatusResponse;
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.json.SettingResponseJson;
import app.riz.anterin.d.json.TransferReuqestJson;
import app.riz.anterin.d.json.UpdHargaRequest;
import app.riz.anterin.d.json.UpdHargaResponse;
import app.riz.anterin.d.json.UpdateExpRequest;
import app.riz.anterin.d.json.UpdateExpResponse;
import app.riz.anterin.d.json.UpdateLocationRequestJson;
import app.riz.anterin.d.json.UpdateLocationResponseJson;
import app.riz.anterin.d.json.UpdateTokenRequestJson;
import app.riz.anterin.d.json.UpdateTotalRequest;
import app.riz.anterin.d.json.UpdateTotalResponse;
import app.riz.anterin.d.json.UpgradeRequest;
import app.riz.anterin.d.json.WaitingTrxResponse;
import app.riz.anterin.d.json.WalletRequestJson;
import app.riz.anterin.d.json.WalletResponseJson;
import app.riz.anterin.d.json.WithdrawRequestJson;
import app.riz.anterin.d.json.WithdrawResponseJson;
import app.riz.anterin.d.json.fcm.CancelBookRequestJson;
import app.riz.anterin.d.json.fcm.CancelBookResponseJson;
import app.riz.anterin.d.onesignal.NotifRequestJson;
import app.riz.anterin.d.onesignal.UpdateTokenRequest;
import app.riz.anterin.d.onesignal.UpdateTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths carry no leading slash, so Retrofit appends them to the base URL's path. Retrofit rejects
 * a base URL that does not end in a slash, which keeps these relative paths from replacing its
 * last segment.
 */
public interface DriverService {
    @POST("driver/login")
    Call<LoginResponseJson> login(@Body LoginRequestJson requestJson);

    @POST("driver/syncronizing_account")
    Call<GetHomeResponseJson> home(@Body GetHomeRequestJson requestJson);

    @POST("driver/update_token")
    Call<ResponseJson> updateToken(@Body UpdateTokenRequestJson requestJson);

    @POST("driver/turning_on")
    Call<ResponseJson> turnon(@Body GetOnRequestJson requestJson);

    @POST("driver/job")
    Call<JobResponseJson> job();

    @POST("driver/accept")
    Call<AcceptResponseJson> accept(@Body AcceptRequestJson requestJson);

    @POST("driver/forgot")
    Call<LoginResponseJson> forgot(@Body LoginRequestJson requestJson);

    @POST("driver/logout")
    Call<GetHomeResponseJson> logout(@Body GetHomeRequestJson requestJson);

    @POST("driver/register_driver")
    Call<RegisterResponseJson> register(@Body RegisterRequestJson requestJson);

    @POST("driver/perbaruilokasi")
    Call<UpdateLocationResponseJson> updatelocation(@Body UpdateLocationRequestJson requestJson);

    @POST("driver/user_cancel")
    Call<CancelBookResponseJson> cancelOrder(@Body CancelBookRequestJson requestJson);

    @POST("driver/start")
    Call<AcceptResponseJson> startrequest(@Body AcceptRequestJson requestJson);

    @POST("driver/finish")
    Call<AcceptResponseJson> finishrequest(@Body AcceptRequestJson requestJson);

    @POST("driver/reject_order")
    Call<ResponseJson> RejectOrder(@Body IdRequestJson requestJson);

    @POST("driver/getakun")
    Call<ProfileResponseJson> getprofil(@Body IdRequestJson requestJson);

    @POST("driver/detail_transaksi")
    Call<DetailTransResponseJson> detailtrans(@Body DetailRequestJson requestJson);

    @POST("driver/history_progress")
    Call<AllTransResponseJson> history(@Body DetailRequestJson requestJson);

    @POST("driver/normalstatus_order")
    Call<ResponseJson> NormalOrder(@Body IdRequestJson requestJson);

    @POST("driver/daftarpesanan")
    Call<PesananResponseJson> detailpesanan(@Body DetailRequestJson requestJson);

    @POST("driver/notifnesignal")
    Call<ResponseJson> OSnotifikasi(@Body NotifRequestJson requestJson);

    @POST("driver/update_ostoken")
    Call<UpdateTokenResponse> updateostoken(@Body UpdateTokenRequest requestJson);

    @POST("driver/update_status")
    Call<SaveStatusResponse> updateStatus(@Body SaveStatusRequest requestJson);

    @POST("driver/update_harga_total")
    Call<UpdateTotalResponse> updateTotalHarga(@Body UpdateTotalRequest requestJson);

    @POST("driver/update_harga")
    Call<UpdHargaResponse> updateHarga(@Body UpdHargaRequest requestJson);

    @POST("driver/update_expire")
    Call<UpdateExpResponse> UpdateExpire(@Body UpdateExpRequest requestJson);

    @POST("driver/konek_account")
    Call<GetHomeResponseJson> dashboard(@Body GetHomeRequestJson requestJson);

    @POST("driver/chatapp")
    Call<ChatResponseJson> KirimChat(@Body ChatRequestJson requestJson);

    @POST("driver/getchat")
    Call<ChatResponseJson> GetChat(@Body ChatRequestJson requestJson);

    @POST("driver/upgrade")
    Call<ResponseJson> requpgrade(@Body UpgradeRequest requestJson);

    @POST("driver/withdraw")
    Call<WithdrawResponseJson> withdraw(@Body WithdrawRequestJson requestJson);

    @POST("driver/wallet")
    Call<WalletResponseJson> wallet(@Body WalletRequestJson requestJson);

    @POST("driver/finddriver")
    Call<DatadriverResponse> caridriver(@Body IdRequestJson requestJson);

    @POST("pelanggan/getdirection")
    Call<GeoApiResponseJson> dataapi(@Body GeoApiRequestJson requestJson);

    @POST("pelanggan/walletbulanini")
    Call<WalletResponseJson> walletbulanini(@Body WalletRequestJson requestJson);

    @POST("pelanggan/walletnow")
    Call<WalletResponseJson> walletnow(@Body WalletRequestJson requestJson);

    @POST("driver/redeem_poin")
    Call<RedeemResponseJson> Redeempoin(@Body RedeemRequestJson requestJson);

    @POST("driver/cekpoin")
    Call<PointResponseJson> CekPoint(@Body PointRequestJson requestJson);

    @POST("driver/point_app")
    Call<PointResponse> PointApp(@Body PointRequest requestJson);

    @POST("driver/device_notif")
    Call<FcmResponse> fcmnotif(@Body SendFcmRequest requestJson);

    @POST("driver/chat_notif")
    Call<FcmResponse> chatnotif(@Body SendFcmRequest requestJson);

    @POST("driver/getotp")
    Call<ResponseJson> getotp(@Body OtpRequestJson requestJson);

    @POST("pelanggan/sendotp")
    Call<OtpResponse> otpwa(@Body OtpWaRequest requestJson);

    @POST("driver/whatsappotp")
    Call<ResponseJson> sendotp(@Body OtpRequestJson requestJson);

    @POST("driver/getchatmerchant")
    Call<ChatMerchantResponseJson> GetChatmerchant(@Body ChatRequestMerchant requestJson);

    @POST("driver/chatmerchant")
    Call<ChatMerchantResponseJson> KirimChatmerchant(@Body ChatRequestMerchant requestJson);

    @POST("driver/hapus_admin_chat")
    Call<ResponseJson> hapusAdminChat(@Body DeleteAdminChatRequestJson requestJson);

    @POST("driver/delete_menu")
    Call<HapusMenuRespon> hapusMenu(@Body HapusMenuRequest requestJson);

    @POST("pelanggan/privacy")
    Call<PrivacyResponseJson> privacy(@Body PrivacyRequestJson requestJson);

    @POST("pelanggan/appsetting")
    Call<SettingResponseJson> appsetting(@Body IdRequestJson requestJson);

    @POST("driver/transfersaldo")
    Call<ResponseJson> transfersaldo(@Body TransferReuqestJson requestJson);

    @POST("driver/onwithdraw")
    Call<WithdrawResponseJson> wdlistbank(@Body WithdrawRequestJson requestJson);

    @POST("pelanggan/list_bank")
    Call<BankResponseJson> listbank(@Body WithdrawRequestJson requestJson);

    @POST("driver/midtrans")
    Call<WithdrawResponseJson> midtranspay(@Body WithdrawRequestJson requestJson);

    @POST("driver/changepass")
    Call<LoginResponseJson> changepass(@Body ChangePassRequestJson requestJson);

    @POST("driver/detail_newtransaksi")
    Call<WaitingTrxResponse> waitingtrx(@Body DetailRequestJson requestJson);
}
