/*
 * Login response that Gson fills by matching JSON keys to field names. It holds the session token
 * and refresh token, the user's details, menu entries and the organisations the user belongs to.
 * The nested OrgBean describes one organisation in that list, and every field has a plain getter
 * and setter pair.
 */
package cn.caltanex.twjrgl.http.response;

import java.util.List;

public final class LoginBean {
    /**
     * Names such as OrgId and OrgList keep their capital letters because Gson matches JSON keys to
     * field names by default, so renaming a field changes which key it reads.
     */
    private String OrgId;
    /**
     * Stays null when the response has no OrgList key, so callers must check before looping over
     * it.
     */
    private List<OrgBean> OrgList;
    private String name;
    private String token;
    /**
     * A primitive int, so a missing user_id reads as 0 rather than null.
     */
    private int user_id;
    /**
     * Same name as the refresh_token value that AppChangeOrgApi and SecondLoginApi take through
     * setRefresh_token.
     */
    private String refresh_token;


    private String message;
    private String phone;// 当前手机号码


    private String roles;
    /**
     * An array, not a List, so ListTypeAdapter, which is a List deserializer, does not handle it.
     */
    private String[] menu;



    public String getOrgId() {
        return OrgId;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this bean.
     */
    public List<OrgBean> getOrgList() {
        return OrgList;
    }

    public void setOrgList(List<OrgBean> orgList) {
        OrgList = orgList;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String[] getMenu() {
        return menu;
    }

    public void setMenu(String[] menu) {
        this.menu = menu;
    }

    /**
     * Static, so it can be created on its own without an enclosing LoginBean, and its capitalised
     * fields match the JSON keys of each organisation entry.
     */
    public static class OrgBean {
        /**
         * All seven numeric fields are primitive ints, so any key missing from an entry reads as 0
         * and cannot be told apart from a real 0.
         */
        private int Id;
        private int Sort;
        private int ParentID;
        private int Status;
        private int Code;
        private int Type;
        private int DistrictType;
        /**
         * The four text fields stay null when their keys are absent.
         */
        private String Name;
        private String Address;
        private String Remark;
        private String AreasName;
        private String Phone;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getSort() {
            return Sort;
        }

        public void setSort(int sort) {
            Sort = sort;
        }

        public int getParentID() {
            return ParentID;
        }

        public void setParentID(int parentID) {
            ParentID = parentID;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public int getCode() {
            return Code;
        }

        public void setCode(int code) {
            Code = code;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public int getDistrictType() {
            return DistrictType;
        }

        public void setDistrictType(int districtType) {
            DistrictType = districtType;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String remark) {
            Remark = remark;
        }

        public String getAreasName() {
            return AreasName;
        }

        public void setAreasName(String areasName) {
            AreasName = areasName;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }
    }
}
