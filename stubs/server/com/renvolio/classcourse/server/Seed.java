// Stand-in for the course API server's data (https://course.example/): the shape of stubs/server/seed.json and the server's state.
package com.renvolio.classcourse.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The seed file's shape, and the server's state afterwards; its entities are nested here. */
final class Seed {
    List<User> users;
    List<Clazz> classes;
    Map<String, List<String>> joined;   // user keyId -> class keyIds, in joining order
    List<Group> groups;
    List<Res> resources;
    Map<String, List<String>> checked;  // resource keyId -> user keyIds who viewed it
    List<Cloud> cloudCourses;           // the pool of cloud courses, by uniqueId
    List<Bound> boundCloudCourses;
    List<Homework> homework;
    List<Submission> submissions;

    void normalize() {
        users = orEmpty(users);
        classes = orEmpty(classes);
        joined = joined != null ? joined : new HashMap<String, List<String>>();
        groups = orEmpty(groups);
        resources = orEmpty(resources);
        checked = checked != null ? checked : new HashMap<String, List<String>>();
        cloudCourses = orEmpty(cloudCourses);
        boundCloudCourses = orEmpty(boundCloudCourses);
        homework = orEmpty(homework);
        submissions = orEmpty(submissions);
        cloudCourses.forEach(c -> c.resources = orEmpty(c.resources));
        homework.forEach(h -> h.fileList = orEmpty(h.fileList));
        submissions.forEach(s -> s.submissionsFileList = orEmpty(s.submissionsFileList));
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    static final class User {
        String keyId, userId, mobile, nikeName, avatar;
        @Secret String password;
    }

    /** ClassCourseInfo (the join password is kept back). */
    static final class Clazz {
        String keyId, coverImg, courseId, type, status, code, schoolId, schoolName, courseName, className, name,
                classCourseId, fileUploadPath;
        @Secret String password;
    }

    /** GroupInfo without resourceCount, which is counted when sent. */
    static final class Group {
        String keyId, classId, courseId, name, classCourseId;
    }

    /** ResInfo without the per-caller fields (isChecked, checkStatus). */
    static final class Res {
        String keyId, courseId, groupId, pic, resourceId, name, learningPoints, classId, classGroupId, publishTime,
                classGroupName, url;
        long size;
        String friendlysize;
        long uploadTime;
        String status;
        int publishType;
        String ext;
        /** Seed only: a file in stubs/server/files/ that gives url, size and ext. */
        @Secret String file;
    }

    static final class Cloud {
        String uniqueId, name, pic;
        List<CloudRes> resources;
    }

    static final class CloudRes {
        String resUniqueId, name;
    }

    /** A cloud course bound to a class: courseId is the binding's id, classId the class's classCourseId. */
    static final class Bound {
        String courseId, uniqueId, classId;
    }

    /** WorkDetailInfo without subStatus and submissionsDetailDTO, which depend on the caller. */
    static final class Homework {
        String keyId, name, totalScore, detail, requirement, status, classId, courseId, deadline, teacherId, tabTime,
                publishType, publishTime;
        List<Enclosure> fileList;
    }

    /** WorkDetailInfo.Answer. */
    static final class Submission {
        String keyId, homeworkId, stuId, stuName, answer, score, tabTime;
        List<Enclosure> submissionsFileList;
    }

    /** EnclosureInfo. */
    static final class Enclosure {
        String keyId, name, pic, type, relateId, url, tabTime;
    }

    /** Fields kept by the server but never sent (passwords, the seed's file name). */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Secret {
    }
}
