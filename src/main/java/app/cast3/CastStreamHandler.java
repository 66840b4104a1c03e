package app.cast3;

/**
 * Adapts two callbacks to the stream handler interface: a hands the event sink to onListen, and j
 * runs onCancel.
 */
public class CastStreamHandler implements pt.d_2.d_3 {
    private final pu.l_2<pt.d_2.b_2, cu.q_2> onListenAction;
    private final pu.a_2<cu.q_2> onCancelAction;
    private final pu.a_2<pt.d_2.b_2> accessAction;
    public CastStreamHandler(pu.l_2<? super pt.d_2.b_2, cu.q_2> onListen, pu.a_2<cu.q_2> onCancel, pu.a_2<? extends pt.d_2.b_2> access) {
        // The unchecked cast holds because onListen only ever receives pt.d_2.b_2 values here.
        onListenAction = (pu.l_2<pt.d_2.b_2, cu.q_2>) onListen;
        onCancelAction = onCancel;
        accessAction = (pu.a_2<pt.d_2.b_2>) access;
    }
    @Override
    public void a(Object o, pt.d_2.b_2 eventSinkApi) {
        onListenAction.a(eventSinkApi);
    }
    @Override
    public void j(Object o) {
        // The argument is ignored, so every cancel runs the same action.
        onCancelAction.e();
    }
}
