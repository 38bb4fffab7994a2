/*
 * Posted by abort() from threads other than the handler's; disconnects the owner's connection,
 * marks it aborted and closes its response stream, or does nothing if no connection was opened.
 */
package app.image;

final class DisconnectTask
  implements Runnable
{
  private HttpUrlConnection owner;

  DisconnectTask(HttpUrlConnection httpc)
  {
    this.owner = httpc;
  }
  @Override
  public final void run() {
    if (this.owner.connection != null) {
      this.owner.connection.disconnect();
      this.owner.aborted = true;
      StreamUtil.closeQuietly(this.owner.responseStream);
    }
  }
}
