package app.offline2;

public final class TitleCardLazyInitializer extends qu.l_2 implements pu.a_2 {
    public final hw.a_2 scope;
    public final fw.a_2 qualifier;
    public final pu.a_2 defaultValue;

    public TitleCardLazyInitializer(hw.a_2 scope, fw.a_2 qualifier, pu.a_2 defaultValue) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object e() {
        // Looks up TitleCardView in the scope. EngineStarter passes null for both the qualifier
        // and the default value.
        return this.scope.d(qu.z_2.b(TitleCardView.class), this.qualifier, this.defaultValue);
    }

}
