// Stand-in for the host platform's OLAP command: what the OLAP server is asked to do; a command
// may carry the trace id of the operation it belongs to.
package kd.bos.olap.dataSources;

public abstract class CommandInfo {
    private long traceId;

    public long getTraceId() {
        return traceId;
    }

    public void setTraceId(long traceId) {
        this.traceId = traceId;
    }
}
