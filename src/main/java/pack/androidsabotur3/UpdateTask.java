package pack.androidsabotur3;

/* =======================================================================================

Runnable that calls com.a.a.a.d.o.b() whenever com.a.a.a.d.o.a() reports true.

========================================================================================== */

class UpdateTask implements Runnable {
  final SaboteurGame game;
 
  UpdateTask(SaboteurGame game) {
    this.game = game;
  }
  
  @Override
  public void run() { if(com.a.a.a.d.o.a()) {com.a.a.a.d.o.b();} }

}//class
