/*
 * Describes one tab for a class, holding its name, parent id, class id, parent name and a lock
 * flag.
 */
package com.tellenix.bean;

public class TabBean extends God
{

    private String parentName;
    private int parentId;
    private int classId;
    private String className;
    private boolean classLock;
    /**
     * The only constructor sets name, parent id and lock flag; parentName stays null and classId
     * stays 0 until their setters run.
     */
    public TabBean(String className, int parentId, boolean classLock) {
        this.className = className;
        this.parentId = parentId;
        this.classLock = classLock;
    }

    public int getClassId()
    {
        return classId;
    }

    public String getClassName()
    {
        return className;
    }

    public int getParentId()
    {
        return parentId;
    }

    public String getParentName()
    {
        return parentName;
    }

    public boolean isClassLock()
    {
        return classLock;
    }

    public void setClassId(int classId)
    {
        this.classId = classId;
    }

    public void setClassLock(boolean classLock)
    {
        this.classLock = classLock;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void setParentId(int parentId)
    {
        this.parentId = parentId;
    }

    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }
}
