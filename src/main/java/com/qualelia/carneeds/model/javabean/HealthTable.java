/*
 * Carries a work-hours string and a list of HealthTableItem entries, each with a getter and
 * setter. The getter hands back the stored list itself, so a caller that edits it changes this
 * object.
 */
package com.qualelia.carneeds.model.javabean;

import java.util.ArrayList;

/**
 * 汽车项目清单的bean
 */
public class HealthTable {

    private String workHours;
    //列表
    private ArrayList<HealthTableItem> projectList;

    public String getWorkHours() {
        return workHours;
    }

    public void setWorkHours(String workHours) {
        this.workHours = workHours;
    }

    public ArrayList<HealthTableItem> getProjectList() {
        return projectList;
    }

    public void setProjectList(ArrayList<HealthTableItem> projectList) {
        this.projectList = projectList;
    }
}
