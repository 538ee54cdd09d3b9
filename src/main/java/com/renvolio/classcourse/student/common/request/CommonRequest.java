/*
 * Declares the Retrofit interface for the student app's server calls: verification codes,
 * registration, login and password recovery, profile and phone changes, joining classes, class
 * resources, homework and cloud-course resources. Each method is a POST whose reply comes back as
 * an RxJava Observable of the raw body text, the code/mess/data shape that ResponseListener in
 * this package parses. Form-encoded methods send their @Field arguments as the request body. Some
 * paths also fix appType=1 or countPerPage=20 in the query string, alongside the form fields.
 */
package com.renvolio.classcourse.student.common.request;

import java.util.List;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CommonRequest {

    /**
     * The vcode field of findPwdStudent is the code this call asks the server to send to the given
     * mobile.
     */
    @FormUrlEncoded
    @POST("v1/send/get/pwd/vcode?appType=1")
    Observable<String> getCodeStudent(@Field("mobile") String mobile);

    /**
     * password and confirmPwd are both sent exactly as passed; nothing here checks that they
     * match.
     */
    @FormUrlEncoded
    @POST("v1/student/get/back/password?appType=1")
    Observable<String> findPwdStudent(@Field("mobile") String mobile, @Field("vcode") String vcode, @Field("password") String password, @Field("confirmPwd") String confirmPwd);

    @FormUrlEncoded
    @POST("v1/send/register/vcode?appType=1")
    Observable<String> getCodeRegister(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("v1/student/register?appType=1")
    Observable<String> register(@Field("name") String name, @Field("mobile") String mobile, @Field("vcode") String vcode, @Field("password") String password, @Field("confirmPwd") String confirmPwd);

    /**
     * Login carries no appType query, unlike the code and registration calls above it.
     */
    @FormUrlEncoded
    @POST("v1/student/login")
    Observable<String> login(@Field("mobile") String mobile, @Field("password") String password);

    /**
     * With no fields this is not form-encoded, so Retrofit sends a POST with an empty body and the
     * user is identified only by headers such as jtoken.
     */
    @POST("v1/user/student/logout")
    Observable<String> logout();

    @FormUrlEncoded
    @POST("v1/user/get/pwd/vcode?appType=1")
    Observable<String> getFindPwdCode(@Field("mobile") String mobile);

    /**
     * Logged-in variant of password recovery, which uses the field names
     * newPassword/confirmPassword instead of findPwdStudent's password/confirmPwd.
     */
    @FormUrlEncoded
    @POST("v1/user/get/back/password?appType=1")
    Observable<String> findPwdWithLoginStatus(@Field("mobile") String mobile, @Field("vcode") String vcode, @Field("newPassword") String newPassword, @Field("confirmPassword") String confirmPassword);

    /**
     * verifyPhoneByChangePhone, getNewPhoneCode and changePhone together change the account's
     * number: check the current mobile's code, ask for a code for the new number, then send both
     * numbers with that code.
     */
    @FormUrlEncoded
    @POST("v1/user/verify/mobile")
    Observable<String> verifyPhoneByChangePhone(@Field("mobile") String mobile, @Field("vcode") String vcode);

    @FormUrlEncoded
    @POST("v1/user/get/new/mobile/vcode?appType=1")
    Observable<String> getNewPhoneCode(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("v1/user/save/mobile")
    Observable<String> changePhone(@Field("mobile") String mobile, @Field("newMobile") String newMobile, @Field("vcode") String vcode);

    @FormUrlEncoded
    @POST("v1/user/save/nickname")
    Observable<String> saveNickname(@Field("nickname") String nickname);

    @FormUrlEncoded
    @POST("v1/user/save/password")
    Observable<String> savePassword(@Field("password") String password, @Field("newPassword") String newPassword, @Field("confirmPassword") String confirmPassword);

    /**
     * page is an int, so it goes into the form as its decimal text, for example page=2.
     */
    @FormUrlEncoded
    @POST("v1/student/class/list")
    Observable<String> getJoinClassCourseList(@Field("page") int page);

    @FormUrlEncoded
    @POST("v1/student/class/get")
    Observable<String> getClassByCode(@Field("classCode") String classCode);

    @FormUrlEncoded
    @POST("v1/student/class/join")
    Observable<String> joinClassCourse(@Field("classId") String classId);

    @FormUrlEncoded
    @POST("v1/student/class/join/pwd")
    Observable<String> joinClassCoursePwd(@Field("classId") String classId, @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/student/resource/list")
    Observable<String> getResList(@Field("classId") String classId, @Field("classGroupId") String classGroupId, @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/student/group/list")
    Observable<String> getResGroupList(@Field("classId") String classId, @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/student/resource/get")
    Observable<String> getResDetail(@Field("classResourceId") String classResourceId, @Field("classId") String classId, @Field("resId") String resId);

    /**
     * The page size of 20 is fixed in the query string, while status and page travel in the form
     * body.
     */
    @FormUrlEncoded
    @POST("v1/homework/hwork/stu/list?countPerPage=20")
    Observable<String> getHomeworkList(@Field("status") String status, @Field("page") int page);

    @POST("v1/homework/assumerole/get")
    Observable<String> getOSSToken();

    /**
     * answer and fileList are single strings, so any structure in fileList has to be encoded by
     * the caller before this call.
     */
    @FormUrlEncoded
    @POST("v1/homework/submissions/save")
    Observable<String> submitHomework(@Field("homeworkId") String homeworkId, @Field("answer") String answer, @Field("fileList") String fileList);

    @FormUrlEncoded
    @POST("v1/homework/hwork/detail/stu/get")
    Observable<String> getHomeworkDetail(@Field("keyId") String keyId);

    @FormUrlEncoded
    @POST("v1/student/resource/check")
    Observable<String> markCheckRes(@Field("classResourceId") String classResourceId, @Field("classId") String classId);

    @FormUrlEncoded
    @POST("v1/cloudcourse/course/list")
    Observable<String> getCloudCourseList(@Field("classId") String classId, @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/cloudcourse/resource/list")
    Observable<String> getCloudResList(@Field("courseId") String courseId, @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/cloudcourse/course/bind")
    Observable<String> bindCloudCourseClass(@Field("uniqueId") String uniqueId, @Field("classId") String classId);

    @FormUrlEncoded
    @POST("v1/cloudcourse/course/delete")
    Observable<String> deleteCloudCourse(@Field("courseId") String courseId);

    /**
     * resUniqueIdList is iterable, so Retrofit adds one resUniqueIdList entry per element and none
     * for an empty list; null arguments for any field are left out of the body.
     */
    @FormUrlEncoded
    @POST("v1/cloudcourse/resource/set")
    Observable<String> addCloudRes(@Field("courseUUID") String courseUUID, @Field("resUniqueIdList") List<String> resUniqueIdList, @Field("classId") String classId, @Field("learningPoints") String learningPoints, @Field("classGroupId") String classGroupId, @Field("classGroupName") String classGroupName, @Field("status") String status, @Field("publishType") String publishType, @Field("publishTime") String publishTime);

    @Multipart
    @POST("v1/user/save/avatar")
    Observable<String> uploadAvatar(@Part MultipartBody.Part part);

    @FormUrlEncoded
    @POST("v1/cloudcourse/url/get")
    Observable<String> getCloudCourseUrl(@Field("uniqueId") String uniqueId);

    @FormUrlEncoded
    @POST("v1/cloudcourse/resource/get")
    Observable<String> getCloudResUrl(@Field("uniqueId") String uniqueId, @Field("resUniqueId") String resUniqueId);

    @POST("v1/teacher/resource/url")
    Observable<String> getResUrl();

    /**
     * Logged-in counterpart to getCodeStudent and getCodeRegister, under the v1/user path.
     */
    @FormUrlEncoded
    @POST("v1/user/get/mobile/vcode?appType=1")
    Observable<String> getCodeWithLoginStatus(@Field("mobile") String mobile);
}
