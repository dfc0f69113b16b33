/*
 * Accessor contract for an alternative field result: four value strings named adfD, adfN, adfS and
 * adfT plus an object id, each with a getter and a setter.
 */
package com.dravaria.sepiav3.model;

public interface IAlternative2Result {

	public abstract String getAdfD();

	public abstract String getAdfN();

	public abstract String getAdfS();

	public abstract String getAdfT();

	public abstract String getOid();

	public abstract void setAdfD(String adfD);

	public abstract void setAdfN(String adfN);

	public abstract void setAdfS(String adfS);

	public abstract void setAdfT(String adfT);

	public abstract void setOid(String oid);

}
