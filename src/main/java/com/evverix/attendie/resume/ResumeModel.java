/*
 * Plain holder for five string fields that the database library fills through the public
 * no-argument constructor and the getter/setter pairs. The stored property names come from the
 * accessor names, such as reg_no and pic_url.
 */
package com.evverix.attendie.resume;

/**
 * A resume, stored in the realtime database under resumeData/{reg_no}.
 */
public class ResumeModel {
    String name;
    String reg_no;
    String pic_url;
    String resume_url;
    String description;

    /**
     * getValue(ResumeModel.class) needs this empty constructor to create an instance before
     * filling it through the setters.
     */
    public ResumeModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getResume_url() {
        return resume_url;
    }

    public void setResume_url(String resume_url) {
        this.resume_url = resume_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
