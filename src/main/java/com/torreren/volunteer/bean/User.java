/*
 * Holds a user record in a single data field of type UserItem: a flat set of public profile,
 * session, password, check-in and quick-upload fields. PbItem nests three boolean flags under
 * UserItem.pb. The classes have no behaviour, so callers read and assign the fields directly.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

public class User extends BeanObject implements Serializable {

    public UserItem data;

    /**
     * This is a non-static inner class, so each UserItem instance is tied to an enclosing User
     * instance.
     */
    public class UserItem {
        public String code;
        public String station;
        public String jobtype;
        public String avatar;
        public String status;
        public String token;
        public String job;
        public String name;
        public String gender;
        public String uuid;
        public String ocname;
        public String line;
        public String signup;
        /**
         * As a primitive, this field reads 0 when it is never assigned.
         */
        public int pwdremain;
        public String pid;
        public String photo;
        public String pwdtoken;
        public String nick;
        public String phone;
        public String squadron_name;
        public String blockmsg;
        /**
         * Boxed Integer fields such as this one read null when unset, unlike the primitive int and
         * boolean fields.
         */
        public Integer isBirthday;
        public boolean checkin;
        public String holiday;
        public String weekReport;
        public boolean modifiable;
        public Integer appShowExaminationMenu;
        /**
         * Stays null until assigned, so callers must check it before reading the flags.
         */
        public PbItem pb;
        public String ryxid;
        public boolean can_modify_photo;
        public String quickUploadTypeAction;
        public String quickUploadTypeName1;
        public String quickUploadTypeName2;
        public Integer quickUploadTypeCode2;
        public String quickUploadTypeButtonLeft;
        public String quickUploadTypeButtonRight;
        public Integer quickUploadTypeId2;
        public Integer quickUploadTypeCode;
        /**
         * Unlike the other quick-upload Integer fields, which start as null, this one starts at 0.
         */
        public Integer quickUploadTypeEnable = 0;
    }

    public class PbItem {
        public boolean isTester;
        public boolean PB_001;
        public boolean PB_002;
    }
}
